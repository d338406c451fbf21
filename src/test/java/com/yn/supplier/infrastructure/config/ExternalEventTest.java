/*
 * Checks that an event arriving on the configured AMQP exchange is turned back into an Axon event
 * and handled by both Shipped listeners even though one of them throws. The message is built with
 * the application's own converter, published with the raw RabbitMQ client, and each listener
 * records it in the shared list. The captured output must show the received message and the
 * failing listener's exception text.
 */
package com.yn.supplier.infrastructure.config;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.axonframework.amqp.eventhandling.AMQPMessage;
import org.axonframework.amqp.eventhandling.AMQPMessageConverter;
import org.axonframework.eventhandling.EventHandler;
import org.axonframework.eventhandling.GenericEventMessage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.rule.OutputCapture;
import org.springframework.stereotype.Component;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest
public class ExternalEventTest {
    /**
     * Static so the Spring-created listeners can reach it; copy-on-write so appends from another
     * thread are seen by the waiting test.
     */
    static final List<String> handled = new CopyOnWriteArrayList<>();

    @Rule
    public OutputCapture output = new OutputCapture();

    @Autowired
    private AMQPMessageConverter axonConverter;

    @Value("${axon.amqp.exchange}")
    private String exchange;

    @Test
    public void eventFromExchangeReachesEveryListenerWhenOneFails() throws Exception {
        Shipped shipped = new Shipped();
        shipped.order = "order-1";
        // The converter sets routing key, properties and serialized body, so the consuming side
        // can turn the message back into an event.
        AMQPMessage message = axonConverter.createAMQPMessage(GenericEventMessage.asEventMessage(shipped));
        try (Connection connection = new ConnectionFactory().newConnection(); Channel channel = connection.createChannel()) {
            // Publishing straight to the exchange bypasses the application's event bus, so the
            // event can only reach the listeners through the AMQP side.
            channel.basicPublish(exchange, message.getRoutingKey(), message.getProperties(), message.getBody());
        }
        await().atMost(10, SECONDS).until(() -> handled.size() == 2);
        // The expected order puts the failing listener first, so the recording listener still runs
        // after that exception.
        assertThat(handled).containsExactly("failing listener", "order-1");
        // The exception text, built from the order field, must appear in the output, showing the
        // failure was logged.
        assertThat(output.toString()).contains("Message received: ").contains("cannot handle order-1");
    }
}

/** Listeners of the service's callers are top-level components, which component scanning finds. */
class Shipped {
    public String order;
}

@Component
class FailingShippedListener {
    @EventHandler
    public void on(Shipped event) {
        ExternalEventTest.handled.add("failing listener");
        // Records before throwing, so the list shows it was invoked even though it failed.
        throw new IllegalStateException("cannot handle " + event.order);
    }
}

@Component
class RecordingShippedListener {
    @EventHandler
    public void on(Shipped event) {
        ExternalEventTest.handled.add(event.order);
    }
}
