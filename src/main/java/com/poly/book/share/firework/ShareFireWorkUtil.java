/*
 * Plays three confetti bursts inside a container view, one after another: left, centre, then
 * right. initColors must run first, because each burst's confetti bitmaps are generated from the
 * colour array. startFireWork creates all three ConfettiManager instances up front. A background
 * thread then sleeps between bursts and posts each start back to the UI thread through the
 * Activity. explosionRadius is shared state: each call sets it from the width, and each manager's
 * bounds are built from it.
 */
package com.poly.book.share.firework;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.Utils;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.poly.book.R;

import java.util.List;
import java.util.Random;

public class ShareFireWorkUtil {
    /**
     * Holds five resource colours after initColors and is null before it.
     */
    private int[] colors;
    private int explosionRadius;

    private int[] getColors() {
        return colors;
    }

    private void setColors(int[] colors) {
        this.colors = colors;
    }

    public void initColors(Context context) {
        Resources resources = context.getResources();
        colors = new int[]{
                resources.getColor(R.color.red),
                resources.getColor(R.color.blue),
                resources.getColor(R.color.green),
                resources.getColor(R.color.yellow),
                resources.getColor(R.color.purple)
        };
        // Stores the same array that the previous statement already assigned.
        setColors(colors);
    }

    public void startFireWork(final Activity context, ViewGroup confetti, int width, int height) {
        // The radius equals the full width, so each burst's bound rectangle reaches one width past
        // its source on every side.
        explosionRadius = width;

        // Example: width 1000 and height 2000 give sources at left (200, 800), centre (500, 1000)
        // and right (800, 800); the left and right bursts share the same height.
        final int leftExplosionX = width / 5;
        final int leftExplosionY = height / 5 * 2;
        final ConfettiManager leftConfettiManager = getConfettiManager(context, confetti, leftExplosionX, leftExplosionY);

        final int centralExplosionX = width / 2;
        final int centralExplosionY = height / 2;
        final ConfettiManager centralConfettiManager = getConfettiManager(context, confetti, centralExplosionX, centralExplosionY);

        final int rightExplosionX = width * 4 / 5;
        final int rightExplosionY = leftExplosionY;
        final ConfettiManager rightConfettiManager = getConfettiManager(context, confetti, rightExplosionX, rightExplosionY);

        final Random random = new Random();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each of the three frames sleeps and then triggers one burst. Frame 0 waits
                // exactly 500 ms and later frames wait from 500 to just under 620 ms, so the
                // sequence takes about 1.5 to 1.74 seconds.
                for (int frame = 0; frame < 3; frame++) {
                    int delayMs = (int) (500 + (random.nextDouble() * 120));
                    if (frame == 0) {
                        delayMs = 500;
                    }
                    try {
                        Thread.sleep(delayMs);
                    } catch (InterruptedException e) {
                        // If the sleep is interrupted, the stack trace is printed and that frame's
                        // burst fires without the rest of its delay.
                        e.printStackTrace();
                    }
                    final int finalFrame = frame;
                    // Confetti animation must start on the UI thread, so each start is posted
                    // through the Activity. finalFrame copies the loop counter because the inner
                    // class needs an effectively final value.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (finalFrame == 0) {
                                startAnimation(leftConfettiManager);
                            } else if (finalFrame == 1) {
                                startAnimation(centralConfettiManager);
                            } else {
                                startAnimation(rightConfettiManager);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void startAnimation(ConfettiManager confettiManager) {
        // Emits 100 confetti at once with zero emission duration, which gives a single burst
        // instead of a stream.
        confettiManager.setNumInitialCount(100).setEmissionDuration(0L).animate();
    }

    private ConfettoGenerator getDefaultGenerator() {
        // Bitmaps are built from the colour array with size 26, and each new confetto picks one of
        // them at random.
        final List<Bitmap> bitmaps = Utils.generateConfettiBitmaps(getColors(), 26);
        final int numBitmaps = bitmaps.size();
        return new ConfettoGenerator() {
            @Override
            public Confetto generateConfetto(Random random) {
                return new BitmapConfetto(bitmaps.get(random.nextInt(numBitmaps)));
            }
        };
    }

    private ConfettiManager getConfettiManager(Context context, ViewGroup confetti, int x, int y) {
        ConfettoGenerator generator = getDefaultGenerator();
        final ConfettiSource source = new ConfettiSource(x, y);
        // Each confetto lives 1500 ms and is bounded by a square of side twice explosionRadius
        // centred on its source. Both axes get velocity 0 with a deviation of 400. Confetti fade
        // out with the library's default alpha interpolator and spin toward a rotational velocity
        // of 360.
        return new ConfettiManager(context, generator, source, confetti)
                .setTTL(1500L)
                .setBound(new Rect(x - explosionRadius, y - explosionRadius, x + explosionRadius, y + explosionRadius))
                .setVelocityX(0f, 400f)
                .setVelocityY(0f, 400f)
                .enableFadeOut(Utils.getDefaultAlphaInterpolator())
                .setInitialRotation(180, 180)
                .setRotationalAcceleration(360f, 180f)
                .setTargetRotationalVelocity(360f);
    }
}
