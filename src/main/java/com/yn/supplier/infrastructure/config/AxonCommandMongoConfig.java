package com.yn.supplier.infrastructure.config;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.axonframework.eventhandling.saga.repository.SagaStore;
import org.axonframework.eventsourcing.eventstore.EventStorageEngine;
import org.axonframework.mongo.DefaultMongoTemplate;
import org.axonframework.mongo.MongoTemplate;
import org.axonframework.mongo.eventhandling.saga.repository.MongoSagaStore;
import org.axonframework.mongo.eventsourcing.eventstore.MongoEventStorageEngine;
import org.axonframework.mongo.eventsourcing.eventstore.documentpercommit.DocumentPerCommitStorageStrategy;
import org.axonframework.serialization.Serializer;
import org.axonframework.serialization.json.JacksonSerializer;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class AxonCommandMongoConfig{

    private final static Pattern WORD_PATTERN = Pattern.compile("\\w+");
    private final static String URI_PLACEHOLDER = "${spring.data.mongodb.command}";

    /**
     * Each call creates a new MongoClient, so the event store and the saga store each get their
     * own client.
     */
    public MongoClient mongoClient(String mongoDbUri){
        return new MongoClient(new MongoClientURI(mongoDbUri));
    }

    public MongoTemplate axonMongoTemplate(String mongoDbUri){
        int dbNameIndex = mongoDbUri.lastIndexOf("/") + 1;
        String dbNamePart = mongoDbUri.substring(dbNameIndex);
        Matcher matcher = WORD_PATTERN.matcher(dbNamePart);
        // If there is no word character after the slash, find() fails and group() throws
        // IllegalStateException.
        matcher.find();
        String database =  matcher.group();
        MongoTemplate template = new DefaultMongoTemplate(mongoClient(mongoDbUri),database);
        return template;
    }

    @Primary
    @Bean(name = "axonJsonSerializer")
    public Serializer axonJsonSerializer(){
        return new JacksonSerializer();
    }

    @Bean
    public EventStorageEngine eventStorageEngine(@Qualifier("axonJsonSerializer") Serializer axonJsonSerializer, @Value(URI_PLACEHOLDER) String mongoDbUri){
        // Events are stored one document per commit and serialized as JSON.
        EventStorageEngine eventStorageEngine = new MongoEventStorageEngine(axonJsonSerializer,null, axonMongoTemplate(mongoDbUri),new DocumentPerCommitStorageStrategy());
        return eventStorageEngine;
    }


    @Primary
    @Bean
    public SagaStore sagaStore(@Qualifier("axonJsonSerializer") Serializer axonJsonSerializer,@Value(URI_PLACEHOLDER) String mongoDbUri){
        return new MongoSagaStore(axonMongoTemplate(mongoDbUri),axonJsonSerializer);
    }
}
