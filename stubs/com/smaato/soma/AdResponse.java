// A stand-in for the Smaato SDK's AdResponse: the answer of the ad server to one request.
package com.smaato.soma;

public interface AdResponse {
}
