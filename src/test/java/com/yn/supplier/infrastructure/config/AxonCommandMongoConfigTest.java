/*
 * Exercises the Axon storage beans against MongoDB: events published to the event store are read
 * back by aggregate identifier and found as one JSON commit document, a saga is found by
 * association value and reloaded with its field, and a snapshot of an event-sourced aggregate is
 * built by replaying its events. Each test uses a random identifier, so repeated runs against the
 * same database do not collide. The three package-private classes at the end are the event, saga
 * and aggregate types these tests store.
 */
package com.yn.supplier.infrastructure.config;

import static java.util.Collections.singleton;
import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.Assert.assertEquals;

import com.mongodb.client.MongoCollection;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.axonframework.commandhandling.model.AggregateIdentifier;
import org.axonframework.eventhandling.saga.AssociationValue;
import org.axonframework.eventhandling.saga.repository.SagaStore;
import org.axonframework.eventsourcing.DomainEventMessage;
import org.axonframework.eventsourcing.EventSourcingHandler;
import org.axonframework.eventsourcing.GenericDomainEventMessage;
import org.axonframework.eventsourcing.Snapshotter;
import org.axonframework.eventsourcing.eventstore.EventStorageEngine;
import org.axonframework.eventsourcing.eventstore.EventStore;
import org.axonframework.spring.stereotype.Aggregate;
import org.bson.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest
public class AxonCommandMongoConfigTest {

    @Autowired
    private AxonCommandMongoConfig mongoConfig;

    @Autowired
    private EventStore eventStore;

    @Autowired
    private EventStorageEngine eventStorageEngine;

    @Autowired
    private SagaStore<Object> sagaStore;

    @Autowired
    private Snapshotter snapshotter;

    /**
     * Publishes two events for a fresh aggregate in a single call and returns its identifier.
     */
    private String publishTwoDeliveries() {
        String supplierId = UUID.randomUUID().toString();
        // Sequence numbers run 0 and 1 for the one aggregate; the quantities 3 and 4 sum to the 7
        // the snapshot test expects.
        eventStore.publish(new GenericDomainEventMessage<>("DeliveryCounter", supplierId, 0, new Delivered(3)),
                           new GenericDomainEventMessage<>("DeliveryCounter", supplierId, 1, new Delivered(4)));
        return supplierId;
    }

    @Test
    public void eventsAreStoredAsJsonOneDocumentPerCommitAndReadByAggregateId() {
        String supplierId = publishTwoDeliveries();

        // readEvents replays the aggregate's events in sequence order, so the payloads come back
        // as 3 then 4.
        List<Integer> quantities = eventStore.readEvents(supplierId).asStream()
                .map(event -> ((Delivered) event.getPayload()).quantity).collect(Collectors.toList());
        assertThat(quantities).containsExactly(3, 4);

        // Found only in the database that axonMongoTemplate takes from the URI.
        MongoCollection<Document> commits = mongoConfig
                .axonMongoTemplate("mongodb://localhost:27017/supplier?connectTimeoutMS=5000").eventCollection();
        Document byAggregate = new Document("aggregateIdentifier", supplierId);
        // One document matching the aggregate for two events means both were written as a single
        // commit.
        assertEquals(1, commits.count(byAggregate));
        // The payload is held as a JSON string inside the document, so toJson escapes its quotes
        // and the check looks for the first event's payload with backslashes.
        assertThat(commits.find(byAggregate).first().toJson()).contains("{\\\"quantity\\\":3}");
    }

    @Test
    public void sagaIsFoundByAssociationValueAndLoadedWithItsState() {
        String sagaId = UUID.randomUUID().toString();
        AssociationValue order = new AssociationValue("orderId", UUID.randomUUID().toString());
        OrderSaga saga = new OrderSaga();
        saga.state = "awaiting delivery";
        // Stored with a null tracking token and the one association value that findSagas then
        // looks up.
        sagaStore.insertSaga(OrderSaga.class, sagaId, saga, null, singleton(order));

        assertEquals(singleton(sagaId), sagaStore.findSagas(OrderSaga.class, order));
        // loadSaga deserializes the stored saga, so the state set before insertion only comes back
        // if it was serialized with it.
        assertEquals("awaiting delivery", sagaStore.loadSaga(OrderSaga.class, sagaId).saga().state);
    }

    @Test
    public void snapshotOfEventSourcedAggregateIsStored() {
        String supplierId = publishTwoDeliveries();

        // Replays both events through DeliveryCounter.on: total 0 + 3 + 4 = 7, at the last event's
        // sequence number, 1.
        snapshotter.scheduleSnapshot(DeliveryCounter.class, supplierId);

        // readSnapshot returns an Optional; get throws if no snapshot has been stored.
        DomainEventMessage<?> snapshot = eventStorageEngine.readSnapshot(supplierId).get();
        assertEquals(1, snapshot.getSequenceNumber());
        assertEquals(7, ((DeliveryCounter) snapshot.getPayload()).total);
    }
}

/**
 * Event payload; the no-argument constructor lets a serializer recreate it.
 */
class Delivered {
    public int quantity;

    Delivered() {
    }

    Delivered(int quantity) {
        this.quantity = quantity;
    }
}

/**
 * Saga whose only state is the public field the saga test stores and reloads.
 */
class OrderSaga {
    public String state;
}

/**
 * Event-sourced aggregate whose total is the sum of all Delivered quantities applied to it.
 */
@Aggregate
class DeliveryCounter {
    @AggregateIdentifier
    public String supplierId;
    public int total;

    @EventSourcingHandler
    public void on(Delivered event, DomainEventMessage<?> message) {
        supplierId = message.getAggregateIdentifier();
        total += event.quantity;
    }
}
