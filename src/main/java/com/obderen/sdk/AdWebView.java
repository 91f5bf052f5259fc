/*
 * Renders ad markup and decides where clicked links go. init makes the background transparent,
 * keeps the context as an Activity when it is one, and installs an AdWebViewClient paired with a
 * second, invisible JavaScript-enabled WebView driven by MarketRedirectClient, plus a touch
 * listener. App-store links open through an ACTION_VIEW intent; links on the host of the last
 * finished page load in place; other links load in the invisible view, which follows the chain and
 * opens the final page externally if no store link was reached. dataLoaded is raised by every load
 * override and cleared when a page finishes or fails.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Map;

public class AdWebView extends WebView {

    /**
     * When both are above zero they force an exact measured size; AdContainer also copies them to
     * its loading overlay.
     */
    int adWidth = 0;
    int adHeight = 0;
    /**
     * Written by WebViewTouchListener on ACTION_DOWN; later move, up and cancel events are moved
     * back to this x, so the page sees no horizontal drag.
     */
    float touchX = 0;
    AdWebView selfRef = this;
    protected Activity activity;
    /**
     * Shown as a long toast when a non-market page fails to load and showErrorToast is true.
     */
    String errorMessage = "An error occured taking you to Google Play. Please try again.";

    public boolean showErrorToast = true;
    /**
     * When false, links that would go to the redirect view are only logged, and nothing loads.
     */
    public boolean openBrowserOnRedirect = true;
    public boolean openMarketLinks = true;

    private AdContainer container;
    protected Context context;
    protected boolean dataLoaded = false;
    protected String lastUrl = "";

    public AdWebView(Context context, AdContainer container) {
        super(context);
        // The container must be set before init, because init calls hideContainerLoading, which
        // does nothing while container is null.
        setContainer(container);
        init(context);
    }

    private boolean isMarketUrl(String url) {
        return url.startsWith("market://") || url.startsWith("http://play.google.com")
                || url.startsWith("https://play.google.com");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createJsWebView() {
        WebView jsView = new WebView(this.getContext());
        // Redirect chains driven by scripts only run in this view when JavaScript is on.
        jsView.getSettings().setJavaScriptEnabled(true);
        jsView.setWebViewClient(new MarketRedirectClient());
        return jsView;
    }

    public void hideContainerLoading() {
        if (container != null) {
            container.hideLoading();
        }
    }

    public void init(Context context) {

        this.context = context;
        // Color 0 is fully transparent, so whatever is behind the view shows through.
        this.setBackgroundColor(0);
        hideContainerLoading();

        // With a non-Activity context, activity stays null; intents then get
        // FLAG_ACTIVITY_NEW_TASK, and the progress-bar calls are skipped.
        if (Activity.class.isInstance(this.context)) {
            this.activity = (Activity) context;
        }

        // One redirect view is created per ad view and reused for every click that goes through
        // it.
        final WebView redirectWebView = createJsWebView();
        AdWebViewClient wvClient = new AdWebViewClient(this);
        wvClient.setRedirectView(redirectWebView);
        setWebViewClient(wvClient);
        // The listener returns false, so the web view still receives and handles each event.
        setOnTouchListener(new WebViewTouchListener(this));
    }

    public void setContainer(AdContainer container) {
        this.container = container;
    }

    public synchronized void setDataLoaded(boolean ready) {
        this.dataLoaded = ready;
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        this.dataLoaded = true;
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        this.dataLoaded = true;
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        this.dataLoaded = true;
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        this.dataLoaded = true;
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: adWidth 320 and adHeight 50 give an EXACTLY 320x50 measure whatever the parent
        // offers; if either is 0, the parent's specs pass through.
        if (adWidth > 0 && adHeight > 0) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(adWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(adHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public class AdWebViewClient extends WebViewClient {
        /**
         * Host of the last finished page; a click on the same host loads in place instead of going
         * to the redirect view.
         */
        private Uri lastUri;
        private final AdWebView owner;
        private WebView redirectView;

        public AdWebViewClient(AdWebView owner) {
            this.owner = owner;
        }

        public void setRedirectView(WebView redirectView) {
            this.redirectView = redirectView;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            ObderenLog.debug("obderen.ObderenWebView", "Loading resource: " + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ObderenLog.debug("obderen.ObderenWebView", "Page finished: " + url);
            if (activity != null) {
                activity.setProgressBarIndeterminateVisibility(false);
            }
            hideContainerLoading();
            // Clears the flag that every load override raised, marking that no load is in
            // progress.
            owner.setDataLoaded(false);
            lastUri = Uri.parse(url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingURL) {
            ObderenLog.info("obderen.ObderenWebView", "Error received loading URL: code: "
                    + errorCode + " description: " + description + " URL: " + failingURL);
            owner.setDataLoaded(false);
            if (openMarketLinks && failingURL.startsWith("market://")) {
                // A market link can't load in the web view; finish the page as usual.
                ObderenLog.warning("obderen.ObderenWebView", "Got an error trying to load a URL, but it's a market link, so passing it to Google Play.");
                onPageFinished(view, failingURL);
            } else {
                // For every other failure, the user is told, the progress indicator is turned off
                // and the overlay is hidden, just as on a finished page.
                if (showErrorToast) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
                if (activity != null) {
                    activity.setProgressBarIndeterminateVisibility(false);
                }
                hideContainerLoading();
                super.onReceivedError(view, errorCode, description, failingURL);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops this view from loading the URL itself; false lets it load in
            // place. Only the same-host branch returns false.
            boolean passToParent = true;
            if (isMarketUrl(url)) {
                ObderenLog.debug("obderen.ObderenWebView", "Market:// Override: " + url);
                try {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Starting an activity from a non-Activity context needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (activity == null) {
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    ObderenLog.errorLog("obderen.ObderenWebView", "Unable to launch activity for: " + url + "  Error: " + e.getMessage());
                }
            } else if (lastUri != null && Uri.parse(url).getHost().equals(lastUri.getHost()) && !url.contains("clickAd.jsp")) {
                // A same-host link loads in place unless its URL contains clickAd.jsp, which
                // always goes to the redirect branch. lastUri is null before the first page
                // finishes, so until then every non-store link goes there too.
                ObderenLog.debug("obderen.ObderenWebView", "Will suppress Override for: " + url);
                passToParent = false;
            } else {
                ObderenLog.debug("obderen.ObderenWebView", "Redirect Override: " + url);
                if (openBrowserOnRedirect && redirectView != null) {
                    // The redirect view follows the link while hidden; its MarketRedirectClient
                    // decides whether the chain ends in the store or in an external page.
                    redirectView.setVisibility(View.INVISIBLE);
                    redirectView.loadUrl(url);
                } else {
                    ObderenLog.debug("obderen.ObderenWebView", "Clicked non-market link. Not opening system browser for url: " + url);
                }
            }
           
           return passToParent;
       }
    }
    
    /**
     * Used to redirect to market on a DSP banner response
    */
    public class MarketRedirectClient extends WebViewClient {
        /**
         * Set to true on a market hit and cleared when a new page starts loading, so each chain
         * in this view is judged on its own.
         */
        boolean reachedMarket = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            reachedMarket = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A chain that finished without a store link opens its final URL through ACTION_VIEW,
            // handing it to whatever app handles it.
            if (!reachedMarket) {
                ObderenLog.debug("obderen.ObderenWebView", "DSP Page did not reach market and finished at: " + url);
                try {
                    Intent pageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (activity == null) {
                        pageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(pageIntent);
                } catch (ActivityNotFoundException e) {
                    ObderenLog.errorLog("obderen.ObderenWebView", "Unable to launch activity for: " + url + "  Error: " + e.getMessage());
                }
            } else {
                ObderenLog.debug("obderen.ObderenWebView", "DSP Page reached market and finished at: " + url);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean passToParent = true;
            if (isMarketUrl(url)) {
                ObderenLog.info("obderen.ObderenWebView", "DSP market:// Override: " + url);
                try {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (activity == null) {
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    ObderenLog.errorLog("obderen.ObderenWebView", "Unable to launch activity for: " + url + "  Error: " + e.getMessage());
                }
                // Set even when the launch failed, so onPageFinished does not also open the page.
                reachedMarket = true;
            } else {
                ObderenLog.debug("obderen.ObderenWebView", "Will suppress DSP Override for: " + url);
                // Non-store URLs load inside the redirect view itself, so the chain keeps going
                // there.
                passToParent = false;
            }
            return passToParent;
        }
    }
}
