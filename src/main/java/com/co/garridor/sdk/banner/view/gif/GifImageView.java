package com.co.garridor.sdk.banner.view.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that plays a GIF with android.graphics.Movie, scaled to the view. Data Movie cannot
 * animate is shown as a still bitmap.
 */
public class GifImageView extends ImageView {

    private Movie movie;
    private long startTime;

    public GifImageView(Context context) {
        super(context);
        // Movie draws only on a software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /** Plays the GIF bytes from the start; null or undecodable data shows nothing. */
    public void setGif(byte[] data) {
        movie = null;
        if (data == null) {
            return;
        }
        Movie decoded = Movie.decodeByteArray(data, 0, data.length);
        // A still GIF or data Movie cannot read has no duration. It falls back to a bitmap, which
        // may itself be null.
        if (decoded != null && decoded.duration() > 0) {
            movie = decoded;
            startTime = SystemClock.uptimeMillis();
            setImageDrawable(null);
            invalidate();
        } else {
            setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        }
    }

    public boolean isAnimating() {
        return movie != null;
    }

    public void stopAnimation() {
        movie = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero-sized movie would make the scale below infinite.
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            super.onDraw(canvas);
            return;
        }
        // Playback time wraps around the duration. For example, 2500 ms after start a 1000 ms GIF
        // is at 500.
        movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % movie.duration()));
        canvas.save();
        // Each axis is scaled separately to fill the view, so the aspect ratio is not kept.
        canvas.scale(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Requests the next frame at once, so the view redraws continuously while a movie is set.
        invalidate();
    }
}
