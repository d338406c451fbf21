/*
 * Checks the MetaDataGateway bean against handlers subscribed directly on the command bus. The
 * handler sees the payload together with the metadata sent with it, and its return value comes
 * back to the caller. A handler failure is logged at error level and rethrown wrapped, with the
 * original exception as its cause.
 */
package com.yn.supplier.infrastructure.gateway;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.axonframework.commandhandling.CommandBus;
import org.axonframework.common.Registration;
import org.axonframework.messaging.MetaData;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.rule.OutputCapture;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest
public class MetaDataGatewayTest {

    @Rule
    public OutputCapture output = new OutputCapture();

    @Autowired
    private MetaDataGateway gateway;

    @Autowired
    private CommandBus commandBus;

    @Test
    public void commandReachesHandlerWithMetaDataAndReturnsResult() {
        // Subscribed under the payload's class name, the name by which the bus routes a plain
        // String command.
        Registration handler = commandBus.subscribe(String.class.getName(),
                command -> command.getPayload() + " by " + command.getMetaData().get("user"));
        try {
            String result = gateway.sendAndWait("approve", MetaData.with("user", "alice"));
            assertEquals("approve by alice", result);
        } finally {
            // Cancelled in finally so the other test can subscribe its own handler for the same
            // command name.
            handler.cancel();
        }
    }

    @Test
    public void failedCommandIsLoggedAndRethrownWrapped() {
        IllegalStateException failure = new IllegalStateException("rejected by handler");
        Registration handler = commandBus.subscribe(String.class.getName(), command -> {
            throw failure;
        });
        try {
            gateway.sendAndWait("reject", MetaData.emptyInstance());
            fail("the failure was not rethrown");
        } catch (RuntimeException e) {
            // The thrown exception is a wrapper; only its cause is the handler's own exception
            // instance.
            assertSame(failure, e.getCause());
        } finally {
            handler.cancel();
        }
        // The error line must show the level, the payload in braces and the handler's message.
        assertThat(output.toString()).contains("ERROR").contains("payload={reject}").contains("rejected by handler");
    }
}
