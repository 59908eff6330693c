/*
 * Holds the single Otto Bus in a static final field that is created with the class. The private
 * constructor prevents other instances.
 */
package com.brameza.ocsp.controllers;

import com.squareup.otto.Bus;

/**
 * The one bus that services post CloseNotify to and that screens register on.
 */
public final class BusProvider {

	private static final Bus BUS = new Bus();

	private BusProvider() {
	}

	public static Bus getInstance() {
		return BUS;
	}
}
