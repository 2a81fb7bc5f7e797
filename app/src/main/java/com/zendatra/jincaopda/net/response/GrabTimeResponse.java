/*
 * Adds nothing to BaseResponse; its own type gives callers a distinct target class.
 */
package com.zendatra.jincaopda.net.response;

public class GrabTimeResponse extends BaseResponse {
}
