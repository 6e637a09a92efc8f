/*
 * Declares no members, so it carries only what BaseResponse defines.
 */
package com.belvilio.kai.corella.responses;

import com.belvilio.android.framework.servicewrappers.models.BaseResponse;

public class LiveContentSafeResponse extends BaseResponse {
}
