/*
 * Builds Axon's MongoDB event storage and saga storage from the URI in
 * spring.data.mongodb.command, and the primary Jackson serializer that both use. Each storage bean
 * calls axonMongoTemplate, which takes the database name from the URI and opens a new client
 * through mongoClient. Each client it creates is kept in a list so that closeMongoClients can
 * close them when the context shuts down. The event storage keeps one document per commit.
 */
package com.yn.supplier.infrastructure.config;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PreDestroy;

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

    /**
     * Only the first run of letters, digits and underscores counts as the database name, so a name
     * such as my-db is read as my.
     */
    private final static Pattern WORD_PATTERN = Pattern.compile("\\w+");
    private final static String URI_PLACEHOLDER = "${spring.data.mongodb.command}";
    /**
     * Clients are only ever added to this list; it is not cleared after they are closed.
     */
    private final List<MongoClient> mongoClients = new ArrayList<>();

    /**
     * Each call creates a new MongoClient, so the event store and the saga store each get their
     * own client. The clients are closed when the application context shuts down.
     */
    public MongoClient mongoClient(String mongoDbUri){
        MongoClient mongoClient = new MongoClient(new MongoClientURI(mongoDbUri));
        mongoClients.add(mongoClient);
        return mongoClient;
    }

    @PreDestroy
    public void closeMongoClients(){
        mongoClients.forEach(MongoClient::close);
    }

    public MongoTemplate axonMongoTemplate(String mongoDbUri){
        // The database path starts at the first slash after the host.
        int dbNameIndex = mongoDbUri.indexOf("/", mongoDbUri.indexOf("//") + 2) + 1;
        String dbNamePart = dbNameIndex > 0 ? mongoDbUri.substring(dbNameIndex) : "";
        Matcher matcher = WORD_PATTERN.matcher(dbNamePart);
        // If there is no database path, or no word character after its slash, find() fails and
        // group() throws IllegalStateException.
        matcher.find();
        String database =  matcher.group();
        return new DefaultMongoTemplate(mongoClient(mongoDbUri),database);
    }

    @Primary
    @Bean(name = "axonJsonSerializer")
    public Serializer axonJsonSerializer(){
        return new JacksonSerializer();
    }

    @Bean
    public EventStorageEngine eventStorageEngine(@Qualifier("axonJsonSerializer") Serializer axonJsonSerializer, @Value(URI_PLACEHOLDER) String mongoDbUri){
        // DocumentPerCommitStorageStrategy writes the events of one commit together in a single
        // document.
        return new MongoEventStorageEngine(axonJsonSerializer,null, axonMongoTemplate(mongoDbUri),new DocumentPerCommitStorageStrategy());
    }


    @Primary
    @Bean
    public SagaStore sagaStore(@Qualifier("axonJsonSerializer") Serializer axonJsonSerializer,@Value(URI_PLACEHOLDER) String mongoDbUri){
        return new MongoSagaStore(axonMongoTemplate(mongoDbUri),axonJsonSerializer);
    }
}
