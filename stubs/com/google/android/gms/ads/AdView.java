/*
 * The stub's loadAd sends no request; the listener hears onAdLoaded whenever a network is
 * connected, unlike the SDK, which fetches a real ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import unnamed.AdListenerBase;
import unnamed.AdRequestBuilder;
import unnamed.AdSizes;

/**
 * Stand-in for the ad SDK's banner view (not served by any registry). It fetches nothing: a load
 * answers on the UI thread that an ad came when a network is connected, else that none came, and
 * the "ad" is a plain grey strip with the word "Ad".
 */
public class AdView extends View
{
    /**
     * The error code handed to the listener when no network is connected.
     */
    private static final int ERROR_NO_NETWORK = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loadResult = new LoadResult();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdSizes adSize = AdSizes.BANNER;
    private AdListenerBase listener;
    private boolean loading;

    public AdView(final Context context)
    {
        super(context);
        this.paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdSize(final AdSizes adSize)
    {
        this.adSize = adSize;
    }

    /**
     * The unit id is ignored here; the real AdView records it and uses it for its requests.
     */
    public void setAdUnitId(final String adUnitId)
    {
    }

    public void setAdListener(final AdListenerBase listener)
    {
        this.listener = listener;
    }

    /**
     * True while a load is under way.
     */
    public boolean isLoading()
    {
        return this.loading;
    }

    /**
     * Starts a load; the listener hears the result on the UI thread.
     */
    public void loadAd(final AdRequestBuilder request)
    {
        this.loading = true;
        this.handler.removeCallbacks(this.loadResult);
        this.handler.post(this.loadResult);
    }

    /**
     * Pause: a load under way is dropped.
     */
    public void pause()
    {
        this.handler.removeCallbacks(this.loadResult);
        this.loading = false;
    }

    /**
     * Destroy: nothing is told any more.
     */
    public void destroy()
    {
        pause();
        this.listener = null;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        final float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (this.adSize.width * density), widthMeasureSpec),
                             resolveSize((int) (this.adSize.height * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        canvas.drawColor(Color.DKGRAY);
        this.paint.setColor(Color.WHITE);
        this.paint.setTextSize(getHeight() / 2f);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.68f, this.paint);
    }

    private boolean isConnected()
    {
        final ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Ends a load: tells the listener whether an ad came.
     */
    private final class LoadResult implements Runnable
    {
        public void run()
        {
            AdView.this.loading = false;
            if (AdView.this.listener == null)
            {
                return;
            }
            if (isConnected())
            {
                AdView.this.listener.onAdLoaded();
            }
            else
            {
                AdView.this.listener.onAdFailedToLoad(ERROR_NO_NETWORK);
            }
        }
    }
}
