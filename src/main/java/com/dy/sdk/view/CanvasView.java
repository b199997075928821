/*
 * Collects finger strokes as paths and redraws every kept path on each invalidate. A touch-down
 * starts a new path, appends it to the drawn list and empties the redo list; moves and the lift
 * extend that path with straight segments. undo moves the newest drawn path to the redo list, redo
 * moves the newest redo path back, and clear empties both lists.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent sheet to draw on with a finger, in red strokes; the strokes can be undone, redone and cleared.
 */
public class CanvasView extends View {
    /**
     * One paint is shared by every stroke, so all strokes look the same.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> paths = new ArrayList<>();
    /**
     * Paths taken by undo, newest last. With drawn [A, B], two undos leave [B, A], so the next
     * redo brings back A, the path undone last.
     */
    private final List<Path> undone = new ArrayList<>();
    /**
     * The path the ongoing gesture extends. It stays null until the first touch-down, so moves
     * that come before any down are ignored.
     */
    private Path current;

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        // Six density-independent pixels converted to pixels; at density 2.0 the stroke is 12 px
        // wide.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(event.getX(), event.getY());
                paths.add(current);
                // A new stroke ends the redo history, so redo can't put an old path back over
                // strokes drawn after it.
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.lineTo(event.getX(), event.getY());
                }
                break;
        }
        invalidate();
        // Returning true for every event keeps the moves and the lift of the gesture coming to
        // this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Path p : paths) {
            canvas.drawPath(p, paint);
        }
    }

    public void undo() {
        if (!paths.isEmpty()) {
            undone.add(paths.remove(paths.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            paths.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    public void clear() {
        paths.clear();
        undone.clear();
        invalidate();
    }
}
