/*
 * Frozen state of a card; Account derives the first two values from its frozen field.
 */
package com.brameza.ocsp.models;

public enum CardFrozen {
	Unfrozened, Frozen, Unknown
}
