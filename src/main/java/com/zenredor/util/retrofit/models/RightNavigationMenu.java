package com.zenredor.util.retrofit.models;

import java.io.Serializable;

/**
 * Part of Config; no member is read.
 */
public class RightNavigationMenu implements Serializable {
}
