/*
 * Builds the primary command gateway as a MetaDataGateway proxy over the CommandBus, with no
 * dispatch interceptors. LogCommandCallback is registered on it, so a command sent through it that
 * fails is logged and its error rethrown. The callback is a bean of its own, so Spring fills its
 * @Autowired field.
 */
package com.yn.supplier.infrastructure.config;

import com.yn.supplier.infrastructure.callback.LogCommandCallback;
import com.yn.supplier.infrastructure.gateway.MetaDataGateway;

import org.axonframework.commandhandling.CommandBus;
import org.axonframework.commandhandling.gateway.CommandGatewayFactory;
import org.axonframework.messaging.MessageDispatchInterceptor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class LocalCommandGatewayConfig {

    /**
     * 本地命令网关
     * CommandGateway类型的其他Bean需要添加@Qualifier标识，来区分不同类型的Gateway
     */
    @Primary
    @Bean
    public MetaDataGateway localCommandGateway(CommandBus commandBus, LogCommandCallback logCommandCallback){
        // The empty interceptor array means commands reach the bus without changes from dispatch
        // interceptors.
        CommandGatewayFactory gatewayFactory = new CommandGatewayFactory(commandBus, new MessageDispatchInterceptor[0]);
        gatewayFactory.registerCommandCallback(logCommandCallback);
        // The returned proxy carries out each MetaDataGateway method by dispatching a command to
        // the bus.
        return gatewayFactory.createGateway(MetaDataGateway.class);
    }

    @Bean
    public LogCommandCallback logCommandCallback(){
        return new LogCommandCallback();
    }

}
