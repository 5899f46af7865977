/*
 * Loads a list of asset images once, in the constructor, and scales each by the screen size over
 * the 1280x720 design. onDraw then paints every image that loaded at the top-left corner, in list
 * order, so a later image covers an earlier one.
 */
package proj.unions.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Draws the named asset images, laid out for the 1280x720 design, scaled to the screen.
 */
public class GameView extends View
{
	private Bitmap[] mBitmaps;

	public GameView(Context context, AttributeSet attrs, String[] assetImages)
	{
		super(context, attrs);
		mBitmaps = new Bitmap[assetImages.length];
		for (int i = 0; i < assetImages.length; i++)
		{
			try
			{
				InputStream is = context.getAssets().open(assetImages[i]);
				// On a 1920x1080 screen both factors are 1.5, so a 1280x720 image becomes
				// 1920x1080.
				mBitmaps[i] = getNewBitmap(BitmapFactory.decodeStream(is));
				is.close();
			}
			catch (IOException e)
			{
				// A failed open leaves this slot null, and onDraw skips it.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		for (Bitmap bitmap : mBitmaps)
		{
			if (bitmap != null)
				canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	public static Bitmap getNewBitmap(Bitmap bitmap)
	{
		return getNewBitmap(bitmap, SuperTools.getInstance().getWidth() / 1280f, SuperTools.getInstance().getHeight() / 720f);
	}

	public static Bitmap getNewBitmap(Bitmap bitmap, float sx, float sy)
	{
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
