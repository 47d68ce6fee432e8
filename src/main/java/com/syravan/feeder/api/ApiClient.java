package com.syravan.feeder.api;

/** net.ApiClient under the name ModeChangeFragment uses. */
public class ApiClient extends com.syravan.feeder.net.ApiClient {
	private ApiClient() {
	}
}
