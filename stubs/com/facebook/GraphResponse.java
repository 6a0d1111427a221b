// Stand-in for com.facebook.GraphResponse (Facebook SDK).
package com.facebook;

/** The answer of a Graph API request; the stand-in's requests don't fail. */
public class GraphResponse {
}
