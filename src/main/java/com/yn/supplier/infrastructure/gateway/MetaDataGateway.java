package com.yn.supplier.infrastructure.gateway;

import org.axonframework.messaging.MetaData;

/**
 * Command gateway that sends a command with its MetaData and waits for the handler's result.
 */
public interface MetaDataGateway {

    <R> R sendAndWait(Object command, MetaData metaData);
}
