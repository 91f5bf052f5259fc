package com.welrenex.android.sdk;

public interface CampaignStatusListener {
    abstract void onAccepted(int campaignId);
    abstract void onDeclined(int campaignId);
}
