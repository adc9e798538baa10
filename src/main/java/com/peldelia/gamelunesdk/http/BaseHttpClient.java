package com.peldelia.gamelunesdk.http;

/**
 * Base of the API class; it holds nothing the API uses.
 */
public class BaseHttpClient {
}
