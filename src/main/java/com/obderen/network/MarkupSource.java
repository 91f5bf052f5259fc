package com.obderen.network;

import com.obderen.markup.MarkupResponse;

/**
 * Source of ad markup for a request.
 */
public interface MarkupSource {

	String fetch(MarkupResponse request) throws Exception;
}
