/*
 * Builds a non-cancelable alert telling the user their account has logged in on another device.
 * Its two buttons are the only way out: the negative one ends the whole process, and the positive
 * one looks up ChangeAccountActivity by name, asks its getJumpIntent for a launch Intent and
 * starts it. The dialog is built once in the constructor, and show and dissmiss act on that single
 * instance.
 */
package com.dy.aikexue.csdk.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 用于提示
 */
public class AKXUserChangedDialog {


    private AlertDialog dialog;
    private Context mContext;



    public AKXUserChangedDialog(Context context) {
        // With a null context no dialog is built, so show() and dissmiss() then do nothing.
        if(context != null){
            this.mContext = context;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("您的账号已在其他设备登录，请重新登录");
            // The listener fields are assigned by their initializers before this constructor body
            // runs, so they are non-null here.
            builder.setNegativeButton("取消",cancelListener);
            builder.setPositiveButton("更换账号",postitiveBtListener);
            // Back presses and outside touches are ignored, forcing a choice between the two
            // buttons.
            builder.setCancelable(false);
            dialog = builder.create();
        }
    }

    public  void show() {
        if(dialog != null){
            dialog.show();
        }
    }

    public boolean isShow(){
        return dialog.isShowing();
    }

    public void dissmiss(){
        if(dialog != null){
            dialog.dismiss();
        }
    }

    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            System.exit(0);
        }
    };

    private DialogInterface.OnClickListener postitiveBtListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                Class<?> clazz = Class.forName("com.dy.aikexue.src.module.user.activity.ChangeAccountActivity");
                Method method = clazz.getDeclaredMethod("getJumpIntent",Context.class,String.class,boolean.class);
                // Passes the context, the string login and false; mContext is also given as the
                // receiver.
                Intent intent = (Intent) method.invoke(mContext,mContext,"login",false);
                mContext.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }finally {
                dissmiss();
            }

        }
    };
}
