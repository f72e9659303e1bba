/*
 * Stand-in for the host platform's validator base: the pipeline hands it the records, the option
 * and the operation; validate() adds error messages, and a record with any error drops out of the
 * operation.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private OperateOption option;
    private String operateKey;
    private String entityKey;
    private final Map<ExtendedDataEntity, List<String>> errors = new LinkedHashMap<>();

    public abstract void validate();

    /** Called by the pipeline before validate(). */
    public void prepare(ExtendedDataEntity[] dataEntities, OperateOption option, String operateKey, String entityKey) {
        this.dataEntities = dataEntities;
        this.option = option;
        this.operateKey = operateKey;
        this.entityKey = entityKey;
        errors.clear();
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** The operation's name as a user sees it; without metadata, its key. */
    public String getOperationName() {
        return operateKey;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.computeIfAbsent(dataEntity, key -> new ArrayList<>()).add(message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addErrorMessage(dataEntity, message);
    }

    public Map<ExtendedDataEntity, List<String>> getErrors() {
        return errors;
    }
}
