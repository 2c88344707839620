package com.up.ads.analysis.db.order;

public enum DbOrderType implements DbOrderKind {
    /**
     * The only type after which the executor tells the table's DbChangeListener.
     */
    ALYDBOrderTypeInsertData,
    ALYDBOrderTypeResetSendState,
    // The report scheduler's orders, made by DbOrderFactory.create(DbOrderKind, Object).
    ALYDBOrderTypeSelectUnsent,
    ALYDBOrderTypeMarkSending,
    ALYDBOrderTypeMarkSent,
    ALYDBOrderTypeMarkFailed
}
