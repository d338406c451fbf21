// Stand-in for MongoDB, which no registry here serves: it launches mongo-java-server with its
// in-memory backend on localhost:27017. Data is lost when it stops.
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {

    public static void main(String[] args) {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("localhost", 27017);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
    }
}
