/*
 * Stand-in for the host platform's operation pipeline. The plug-ins bound to (entity, operation)
 * in the registry operations.properties each get the option and entity type, then
 * onPreparePropertys, onAddValidators and initialize. Every validator then runs over the records
 * still without error. Then come beforeExecuteOperationTransaction, ids for the new records that
 * will be stored, beginOperationTransaction, the persisting step (save: store; submit: status B
 * and store; audit: status C and store; delete: remove; any other key: nothing),
 * endOperationTransaction and onReturnOperation. An exception
 * from the transaction steps restores the store and fails the whole operation with its message.
 */
package kd.bos.service.operation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.id.IDService;
import kd.bos.orm.InMemoryStore;

public class OperationServiceImpl {

    private static final String REGISTRY = "/operations.properties";

    public OperationResult localInvokeOperation(String opKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        if (dataEntities == null || dataEntities.length == 0) {
            return result;
        }
        String entityName = dataEntities[0].getDataEntityType().getName();
        List<AbstractOperationServicePlugIn> plugIns = createPlugIns(entityName, opKey);
        List<AbstractValidator> validators = new ArrayList<>();
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.setOption(option);
            plugIn.setBillEntityType(EntityMetadataCache.getDataEntityType(entityName));
            plugIn.onPreparePropertys(new PreparePropertysEventArgs());
            AddValidatorsEventArgs addValidatorsArgs = new AddValidatorsEventArgs(dataEntities);
            plugIn.onAddValidators(addValidatorsArgs);
            validators.addAll(addValidatorsArgs.getValidators());
            plugIn.initialize(new InitOperationArgs());
        }

        List<ExtendedDataEntity> passing = new ArrayList<>();
        for (int i = 0; i < dataEntities.length; i++) {
            passing.add(new ExtendedDataEntity(dataEntities[i], i));
        }
        for (AbstractValidator validator : validators) {
            validator.prepare(passing.toArray(new ExtendedDataEntity[0]), option, opKey, entityName);
            validator.validate();
            for (Map.Entry<ExtendedDataEntity, List<String>> error : validator.getErrors().entrySet()) {
                passing.remove(error.getKey());
                for (String message : error.getValue()) {
                    result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(error.getKey().getBillPkId(),
                        error.getKey().getDataEntityIndex(), message));
                }
            }
        }
        if (!result.getAllErrorOrValidateInfo().isEmpty()) {
            result.setSuccess(false);
        }

        DynamicObject[] valid = passing.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        if (valid.length > 0) {
            Map<String, Map<Long, DynamicObject>> snapshot = InMemoryStore.snapshot();
            try {
                plugIns.forEach(p -> p.beforeExecuteOperationTransaction(new BeforeOperationArgs(valid)));
                assignIds(opKey, valid);
                plugIns.forEach(p -> p.beginOperationTransaction(new BeginOperationTransactionArgs(opKey, valid)));
                persist(opKey, valid);
                // Plug-ins get no afterExecuteOperationTransaction call in this stub. The platform
                // raises that event after the operation's transaction has ended.
                plugIns.forEach(p -> p.endOperationTransaction(new EndOperationTransactionArgs(valid)));
                for (DynamicObject dataEntity : valid) {
                    result.getSuccessPkIds().add(dataEntity.getPkValue());
                }
            } catch (RuntimeException e) {
                InMemoryStore.restore(snapshot);
                result.setSuccess(false);
                result.setMessage(e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        plugIns.forEach(p -> p.onReturnOperation(new ReturnOperationArgs()));
        return result;
    }

    /**
     * New records that are about to be stored get their ids when the transaction begins; a record
     * of the HR history model (one with a boid) also takes it as its boid.
     */
    private static void assignIds(String opKey, DynamicObject[] dataEntities) {
        if ("save".equals(opKey) || "submit".equals(opKey) || "audit".equals(opKey)) {
            for (DynamicObject dataEntity : dataEntities) {
                if (dataEntity.getLong("id") == 0L) {
                    dataEntity.set("id", IDService.get().genLongId());
                    if (dataEntity.containsProperty("boid") && dataEntity.getLong("boid") == 0L) {
                        dataEntity.set("boid", dataEntity.getLong("id"));
                    }
                }
            }
        }
    }

    private static void persist(String opKey, DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            switch (opKey) {
                case "save":
                    InMemoryStore.save(dataEntity);
                    break;
                case "submit":
                    dataEntity.set("status", "B");
                    InMemoryStore.save(dataEntity);
                    break;
                case "audit":
                    dataEntity.set("status", "C");
                    InMemoryStore.save(dataEntity);
                    break;
                case "delete":
                    InMemoryStore.delete(dataEntity.getDataEntityType().getName(), dataEntity.getLong("id"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Plug-ins here come from the classpath registry file, keyed by "entity.operation". The
     * platform takes an operation's plug-ins from the entity's operation metadata.
     */
    private static List<AbstractOperationServicePlugIn> createPlugIns(String entityName, String opKey) {
        Properties registry = new Properties();
        try (InputStream in = OperationServiceImpl.class.getResourceAsStream(REGISTRY)) {
            if (in != null) {
                registry.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + REGISTRY, e);
        }
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        String classNames = registry.getProperty(entityName + "." + opKey, "");
        for (String className : classNames.split(",")) {
            if (className.trim().isEmpty()) {
                continue;
            }
            try {
                plugIns.add((AbstractOperationServicePlugIn) Class.forName(className.trim()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className, e);
            }
        }
        return plugIns;
    }
}
