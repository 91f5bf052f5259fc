/*
 * Gson root object of the feed JSON, holding a single channel.
 */
package com.evririo.lockscreen.plugins.rss.feed;

/**
 * Root JSON element
 */
class Response {
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }
}
