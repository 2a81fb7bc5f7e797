/*
 * Response type with no fields beyond those inherited from BaseResponse.
 */
package com.zendatra.jincaopda.net.response;

public class GarbResponse extends BaseResponse {
}
