/*
 * Value holder for one share request: text, title, description, URL, image bytes, share type and
 * platform type. toBundle and fromBundle copy these through a Bundle under fixed string keys so
 * the request can travel inside an Intent to ShareActivity2. The image travels as JPEG bytes,
 * which setBitmapData(Bitmap) produces. The separate Bitmap field is neither written nor read by
 * the bundle methods.
 */
package com.dy.sso.share;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ShareParams
{
    private String text;
    private String title;
    private byte[] bitmapData;
    private Bitmap bitmap;

    private String description;

    private String url;

    private int shareType;

    private int platformType;

    public void toBundle(Bundle bundle)
    {
        // These keys must match the ones in fromBundle exactly; renaming one side loses that field
        // after a round trip.
        bundle.putString("params_text", text);
        bundle.putString("params_title", title);
        bundle.putByteArray("params_bitmap_byte", bitmapData);
        bundle.putString("params_desc", description);
        bundle.putString("params_url", url);
        bundle.putInt("params_share_type", shareType);
        bundle.putInt("params_platform_type", platformType);
    }

    public void fromBundle(Bundle bundle)
    {
        text = bundle.getString("params_text");
        title = bundle.getString("params_title");
        bitmapData = bundle.getByteArray("params_bitmap_byte");
        description = bundle.getString("params_desc");
        url = bundle.getString("params_url");
        // Missing int keys come back as 0, which ShareActivity2 treats as "not set".
        shareType = bundle.getInt("params_share_type");
        platformType = bundle.getInt("params_platform_type");
    }

    public void setBitmapData(final Bitmap bit)
    {
        // The image is always scaled to exactly 150x150 with filtering, whatever its aspect ratio.
        // A 600x300 image becomes 150x150 and is stretched vertically.
        final Bitmap bitmap = Bitmap.createScaledBitmap(bit, 150, 150, true);
                ByteArrayOutputStream byteArrayOutputStream = null;
                try
                {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality 85 on the 0–100 scale trades some detail for a smaller byte array to
                    // carry in the Intent.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream);
                    // If compression throws, this assignment is skipped and bitmapData keeps its
                    // previous value.
                    bitmapData = byteArrayOutputStream.toByteArray();
                } catch (Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    try
                    {
                        // For a ByteArrayOutputStream, close() has no effect; the bytes were
                        // already copied out by toByteArray.
                        byteArrayOutputStream.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
    }
    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public byte[] getBitmapData()
    {
        return bitmapData;
    }

    /**
     * This overload stores the bytes as given, without scaling or re-encoding, so the caller
     * decides their size and format.
     */
    public void setBitmapData(byte[] bitmapData)
    {
        this.bitmapData = bitmapData;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    /**
     * Kept only in this object; toBundle does not write it, so it is lost once the params pass
     * through an Intent.
     */
    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public int getShareType()
    {
        return shareType;
    }

    public void setShareType(int shareType)
    {
        this.shareType = shareType;
    }

    public int getPlatformType()
    {
        return platformType;
    }

    public void setPlatformType(int platformType)
    {
        this.platformType = platformType;
    }
}
