/*
 * Creates two subscribing event processors and starts each one before returning it as a bean. One
 * subscribes to the local event store under the application name plus 'EventProcessor'. The other
 * subscribes to the AMQP message source and collects its listeners by scanning beans for public
 * @EventHandler methods, so that events from other services reach those beans. Each processor's
 * error handler prints the exception, the event and the listener class, then returns without
 * rethrowing, so processing goes on with the remaining listeners.
 */
package com.yn.supplier.infrastructure.config;

import com.yn.supplier.infrastructure.util.SpringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.axonframework.amqp.eventhandling.spring.SpringAMQPMessageSource;
import org.axonframework.eventhandling.EventHandler;
import org.axonframework.eventhandling.EventListener;
import org.axonframework.eventhandling.EventMessage;
import org.axonframework.eventhandling.EventProcessor;
import org.axonframework.eventhandling.ListenerInvocationErrorHandler;
import org.axonframework.eventhandling.SimpleEventHandlerInvoker;
import org.axonframework.eventhandling.SubscribingEventProcessor;
import org.axonframework.eventsourcing.eventstore.EventStore;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Configuration
public class EventProcessorConfig {

    @Bean
    public EventProcessor eventProcessor(EventStore eventStore) {
        //这里可以控制引入哪些handler
        List listeners = new ArrayList();

        ListenerInvocationErrorHandler errorHandler = new ListenerInvocationErrorHandler() {
            @Override
            public void onError(Exception exception, EventMessage<?> event, EventListener eventListener) throws Exception {
                exception.printStackTrace();
                System.out.println(event);
                System.out.println(eventListener.getClass().getName());
            }
        };

        SimpleEventHandlerInvoker simpleEventHandlerInvoker = new SimpleEventHandlerInvoker(listeners,errorHandler);

        SubscribingEventProcessor eventProcessor = new SubscribingEventProcessor(SpringUtils.getApplicationName()+"EventProcessor", simpleEventHandlerInvoker,eventStore);
        // start() subscribes the processor to its source, so events are delivered from the moment
        // the bean exists.
        eventProcessor.start();
        return eventProcessor;
    }



    /**
     * 处理其它微服务的事件
     */
    @Bean
    public EventProcessor externalEventProcessor(SpringAMQPMessageSource messageSource) {

        //这里可以控制引入哪些handler
        List listeners = new ArrayList();

        // Only beans returned by SpringUtils.getBeans(Component.class) are scanned, and getMethods
        // lists public methods, inherited ones included, so an @EventHandler on a non-public
        // method is not found.
        Map<String,Object> beans = SpringUtils.getBeans(Component.class);
        for (String name : beans.keySet()) {
            Object bean = beans.get(name);
            Method[] methods = bean.getClass().getMethods();
            for (Method m : methods) {
                boolean methodIsEventListener = m.isAnnotationPresent(EventHandler.class);
                // The break adds a bean once however many handler methods it has; a bean with
                // three @EventHandler methods becomes one listener.
                if (methodIsEventListener) {
                    listeners.add(bean);
                    break;
                }
            }
        }


        ListenerInvocationErrorHandler errorHandler = new ListenerInvocationErrorHandler() {
            @Override
            public void onError(Exception exception, EventMessage<?> event, EventListener eventListener) throws Exception {
                exception.printStackTrace();
                System.out.println(event);
                System.out.println(eventListener.getClass().getName());
            }
        };

        SimpleEventHandlerInvoker simpleEventHandlerInvoker = new SimpleEventHandlerInvoker(listeners,errorHandler);

        // The 'ExternalEventProcessor' suffix keeps this processor's name apart from the local
        // processor's.
        SubscribingEventProcessor eventProcessor = new SubscribingEventProcessor(SpringUtils.getApplicationName()+"ExternalEventProcessor", simpleEventHandlerInvoker, messageSource);
        eventProcessor.start();
        return eventProcessor;
    }


}
