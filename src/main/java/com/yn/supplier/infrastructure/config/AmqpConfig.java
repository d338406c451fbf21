/*
 * Declares the RabbitMQ topology for events between services and connects an Axon message source
 * to it. A durable fanout exchange named by axon.amqp.exchange and a durable queue named after the
 * application are built as beans and bound together. They are declared on the broker through
 * AmqpAdmin when this configuration is autowired. The message source listens on that same queue,
 * prints each message it receives, and passes it to SpringAMQPMessageSource to be deserialized
 * with the injected Serializer.
 */
package com.yn.supplier.infrastructure.config;

import com.rabbitmq.client.Channel;

import org.axonframework.amqp.eventhandling.spring.SpringAMQPMessageSource;
import org.axonframework.serialization.Serializer;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Exchange;
import org.springframework.amqp.core.ExchangeBuilder;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AmqpConfig {
    private static final String exchangeNameSpEl = "${axon.amqp.exchange}";
    /**
     * SpEL that appends '-queue' to the application name, so an application named supplier reads
     * from supplier-queue; the same expression names both the queue bean and the listener, which
     * keeps the two in step.
     */
    private static final String queueNameSpEl = "#{'${spring.application.name}'+'-queue'}";

    /**
     * Declares the exchange, then the queue, then the binding, so both ends of the binding already
     * exist on the broker when the binding is declared.
     */
    @Autowired
    public void defaultConfigure(AmqpAdmin amqpAdmin,
                                 @Qualifier("defaultExchange") Exchange exchange,
                                 @Qualifier("defaultQueue") Queue queue,
                                 @Qualifier("defaultBinding") Binding binding) {
        amqpAdmin.declareExchange(exchange);
        amqpAdmin.declareQueue(queue);
        amqpAdmin.declareBinding(binding);
    }

    @Bean
    public Exchange defaultExchange(@Value(exchangeNameSpEl) String exchangeName) {
        return ExchangeBuilder.fanoutExchange(exchangeName).durable(true).build();
    }

    @Bean
    public Queue defaultQueue(@Value(queueNameSpEl) String queueName) {
        return new Queue(queueName, true);
    }

    @Bean
    public Binding defaultBinding(Exchange exchange, @Qualifier("defaultQueue") Queue queue) {
        // A fanout exchange ignores routing keys, so every message published to the exchange
        // reaches this queue whatever key is given here.
        return BindingBuilder.bind(queue).to(exchange).with(queue.getName()).noargs();
    }

    @Bean
    public SpringAMQPMessageSource defaultAMQPMessageSource(Serializer serializer){
        return new SpringAMQPMessageSource(serializer){
            @Override
            //配置后 onMessage()可以接收到消息了
            @RabbitListener(queues = queueNameSpEl)
            public void onMessage(Message message, Channel channel) throws Exception {
                System.out.println("Message received: "+message.toString());
                super.onMessage(message,channel);
            }
        };
    }
}
