/*
 * Checks, against a RabbitMQ broker reached with the client's default connection settings, that
 * starting the application declares the supplier exchange and queue and that a message published
 * to the exchange is received. DirtiesContext with BEFORE_CLASS discards any cached context, so
 * the application starts anew for this class after the deletion and its startup declarations run
 * again.
 */
package com.yn.supplier;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.awaitility.Awaitility.await;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.rule.OutputCapture;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * The broker's exchange and queue are deleted before the application starts, so only its own
 * declarations can bring them back.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
@DirtiesContext(classMode = DirtiesContext.ClassMode.BEFORE_CLASS)
public class SupplierApplicationTest {
    private static final String EXCHANGE = "supplier-exchange";
    private static final String QUEUE = "supplier-queue";

    @Rule
    public OutputCapture output = new OutputCapture();

    @BeforeClass
    public static void deleteExchangeAndQueue() throws Exception {
        try (Connection connection = new ConnectionFactory().newConnection(); Channel channel = connection.createChannel()) {
            channel.queueDelete(QUEUE);
            channel.exchangeDelete(EXCHANGE);
        }
    }

    @Test
    public void startDeclaresDurableFanoutExchangeBoundToDurableQueue() throws Exception {
        try (Connection connection = new ConnectionFactory().newConnection(); Channel channel = connection.createChannel()) {
            // Passive declarations only check that the exchange and queue exist; a missing one
            // closes the channel with a not-found error and fails the test.
            channel.exchangeDeclarePassive(EXCHANGE);
            channel.queueDeclarePassive(QUEUE);
            // A declaration that differs from what the broker holds closes the channel with an error.
            channel.exchangeDeclare(EXCHANGE, "fanout", true);
            // Durable, not exclusive, not auto-deleted, no arguments; these must match the
            // application's own declaration.
            channel.queueDeclare(QUEUE, true, false, false, null);
            // A fanout exchange ignores the routing key, so any-key still reaches the bound queue.
            channel.basicPublish(EXCHANGE, "any-key", null, new byte[0]);
        }
        // Polls the captured output for up to ten seconds until the received message's exchange
        // and routing key appear.
        await().atMost(10, SECONDS).until(() -> output.toString().contains("receivedExchange=supplier-exchange, receivedRoutingKey=any-key"));
    }
}
