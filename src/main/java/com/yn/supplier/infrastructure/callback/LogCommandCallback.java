/*
 * Command callback that does nothing when a command succeeds and, when it fails, logs the command
 * message with the error through LogUtils and rethrows the error wrapped in a RuntimeException.
 * LocalCommandGatewayConfig registers it on the local command gateway.
 */
package com.yn.supplier.infrastructure.callback;

import com.yn.supplier.common.util.LogUtils;

import org.axonframework.commandhandling.CommandCallback;
import org.axonframework.commandhandling.CommandMessage;
import org.axonframework.commandhandling.gateway.CommandGateway;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class LogCommandCallback implements CommandCallback {
    private final static Logger log = LoggerFactory.getLogger(LogCommandCallback.class);

    @Autowired
    private CommandGateway commandGateway;

    @Override
    public void onSuccess(CommandMessage commandMessage, Object result) {
    }

    @Override
    public void onFailure(CommandMessage commandMessage, Throwable throwable) {
        LogUtils.error(commandMessage.toString(), throwable);
        throw new RuntimeException(throwable);
    }
}
