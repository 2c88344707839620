package com.up.ads.analysis.db.order;

/**
 * What a DbOrder does, as the report scheduler names it; DbOrderType is its only implementation.
 */
public interface DbOrderKind {
}
