// Stand-in for the stream runtime that hosts Java operators (no registry serves it). It runs one
// operator the way the runtime does: sets its @Parameter setters, calls initialize and
// allPortsReady, then process for each tuple, a final punctuation and shutdown. Tuples are kept by
// attribute name; an output port keeps what is submitted and can feed another host's input port.
package streamshost;

import com.ibm.streams.operator.AbstractOperator;
import com.ibm.streams.operator.OperatorContext;
import com.ibm.streams.operator.OutputTuple;
import com.ibm.streams.operator.ProcessingElement;
import com.ibm.streams.operator.StreamSchema;
import com.ibm.streams.operator.StreamingData;
import com.ibm.streams.operator.StreamingInput;
import com.ibm.streams.operator.StreamingOutput;
import com.ibm.streams.operator.Tuple;
import com.ibm.streams.operator.model.Parameter;
import com.ibm.streams.operator.types.Blob;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs one operator in-process: start matches the stored parameter strings to the operator's
 * annotated one-argument setters, process hands each tuple to the operator, and finish ends each
 * input port that was used. A connected Port passes each submitted copy straight into the next
 * host's process on the submitting thread.
 */
public class OperatorHost implements OperatorContext, ProcessingElement {
    private final String name;
    private final AbstractOperator operator;
    private final Map<String, String> params = new HashMap<String, String>();
    private final List<StreamingOutput<OutputTuple>> outputs = new ArrayList<StreamingOutput<OutputTuple>>();
    private final List<StreamingInput<Tuple>> inputs = new ArrayList<StreamingInput<Tuple>>();
    // Each operator gets its own pool: an operator may shut down the pool it was given.
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);

    public OperatorHost(String name, AbstractOperator operator) {
        this.name = name;
        this.operator = operator;
    }

    public OperatorHost param(String name, Object value) {
        params.put(name, String.valueOf(value));
        return this;
    }

    /** Declares the next output port with the attribute names of its tuples. */
    public Port output(String... attributes) {
        Port port = new Port(new StreamSchema(attributes));
        outputs.add(port);
        return port;
    }

    public void start() throws Exception {
        Map<String, String> unused = new HashMap<String, String>(params);
        for (Method m : operator.getClass().getMethods()) {
            Parameter p = m.getAnnotation(Parameter.class);
            if (p == null || m.getParameterCount() != 1) {
                continue;
            }
            String pname = p.name().isEmpty()
                    ? Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4) : p.name();
            String value = unused.remove(pname);
            if (value != null) {
                m.invoke(operator, convert(value, m.getParameterTypes()[0]));
            } else if (!p.optional()) {
                throw new IllegalArgumentException("Operator " + name + " needs parameter " + pname);
            }
        }
        if (!unused.isEmpty()) {
            throw new IllegalArgumentException("Operator " + name + " has no parameters " + unused.keySet());
        }
        operator.initialize(this);
        operator.allPortsReady();
    }

    private static Object convert(String value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(value);
        }
        return value;
    }

    public synchronized StreamingInput<Tuple> input(int port) {
        while (inputs.size() <= port) {
            inputs.add(new StreamingInput<Tuple>() {
            });
        }
        return inputs.get(port);
    }

    public void process(int port, Tuple tuple) throws Exception {
        operator.process(input(port), tuple);
    }

    /** Final punctuation on each input port, then shutdown; waits for the operator's tasks. */
    public void finish() throws Exception {
        for (StreamingInput<Tuple> in : new ArrayList<StreamingInput<Tuple>>(inputs)) {
            operator.processPunctuation(in, StreamingData.Punctuation.FINAL_MARKER);
        }
        operator.shutdown();
        executor.shutdown();
        executor.awaitTermination(60, TimeUnit.SECONDS);
    }

    /** A tuple with the given attribute names, for feeding an input port. */
    public static OutputTuple tuple(String... attributes) {
        return new MapTuple(new StreamSchema(attributes));
    }

    public String getName() {
        return name;
    }

    public ProcessingElement getPE() {
        return this;
    }

    /**
     * Job and PE ids are fixed at zero in this stub, whereas a running Streams job assigns its
     * own.
     */
    public BigInteger getPEId() {
        return BigInteger.ZERO;
    }

    public BigInteger getJobId() {
        return BigInteger.ZERO;
    }

    public ScheduledExecutorService getScheduledExecutorService() {
        return executor;
    }

    public List<StreamingOutput<OutputTuple>> getStreamingOutputs() {
        return outputs;
    }

    public static class Port implements StreamingOutput<OutputTuple> {
        private final StreamSchema schema;
        private final List<Tuple> submitted = Collections.synchronizedList(new ArrayList<Tuple>());
        private OperatorHost next;
        private int nextPort;

        Port(StreamSchema schema) {
            this.schema = schema;
        }

        /** Tuples submitted here go on to the given input port of another operator. */
        public void connect(OperatorHost next, int port) {
            this.next = next;
            this.nextPort = port;
        }

        public List<Tuple> submitted() {
            return submitted;
        }

        public OutputTuple newTuple() {
            return new MapTuple(schema);
        }

        /**
         * Each submit stores a copy built against this port's schema, so an attribute outside that
         * schema fails here. The call returns true every time.
         */
        public boolean submit(Tuple tuple) throws Exception {
            MapTuple copy = new MapTuple(schema);
            copy.assign(tuple);
            submitted.add(copy);
            if (next != null) {
                next.process(nextPort, copy);
            }
            return true;
        }
    }

    static class MapTuple implements OutputTuple {
        private final StreamSchema schema;
        private final Map<String, Object> values = new LinkedHashMap<String, Object>();

        MapTuple(StreamSchema schema) {
            this.schema = schema;
        }

        private Object get(String attribute) {
            check(attribute);
            return values.get(attribute);
        }

        private void check(String attribute) {
            if (schema.getAttribute(attribute) == null) {
                throw new IllegalArgumentException("No attribute " + attribute + " in " + schema.getAttributeNames());
            }
        }

        public String getString(String attribute) {
            Object v = get(attribute);
            return v == null ? "" : (String) v;
        }

        public Blob getBlob(String attribute) {
            return (Blob) get(attribute);
        }

        public StreamSchema getStreamSchema() {
            return schema;
        }

        public void setString(String attribute, String value) {
            check(attribute);
            values.put(attribute, value);
        }

        public void setBlob(String attribute, Blob value) {
            check(attribute);
            values.put(attribute, value);
        }

        public void assign(Tuple tuple) {
            for (Map.Entry<String, Object> e : ((MapTuple) tuple).values.entrySet()) {
                check(e.getKey());
                values.put(e.getKey(), e.getValue());
            }
        }
    }
}
