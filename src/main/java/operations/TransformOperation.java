package operations;

import java.util.Set;

import org.json.JSONObject;

/**
 * Interface for operations to apply.
 *
 * An operation is defined as JSON Object whose field "operation" holds the name of the operation.
 *
 * Other parameters, if needed - depend on the specific operations.
 *
 * If you need to add a new operation:
 *  - create a respective implementation (class that implements this interface)
 *  - register the operation in {@link OperationProcessor}.
 */
public interface TransformOperation {

    /**
     * Lists the operation names handled by this operation, see description in {@link TransformOperation} for details.
     */
    public Set getOperations();

    /**
     * Applies the operation on the specified value.
     *
     * @param operation the JSON description of the operation
     * @param value the value to apply the operation to
     * @return the processed value
     */
    public Object apply(JSONObject operation, Object value);
}
