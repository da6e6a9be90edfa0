/*
 * Serves the validator tests in this package. record and with fill a new or given record from name
 * and value pairs, saved adds a save, and validate wraps entities for one validator run and
 * returns its messages.
 */
package kd.bd.macc.opplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Does the host's part in the tests: builds and saves records, and runs a validator on entities.
 */
final class HostTestSupport {

    private HostTestSupport() {
    }

    static DynamicObject record(String entityName, Object... keyValues) {
        return with(new DynamicObject(entityName), keyValues);
    }

    /**
     * Pairs are applied in order, so a later pair for the same name wins.
     */
    static DynamicObject with(DynamicObject record, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            record.set((String) keyValues[i], keyValues[i + 1]);
        }
        return record;
    }

    static DynamicObject saved(String entityName, Object... keyValues) {
        DynamicObject record = record(entityName, keyValues);
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    /**
     * All entities go into one run and their messages come back in one list; the operate key must
     * be set before validate().
     */
    static List<String> validate(AbstractValidator validator, String operateKey, DynamicObject... entities) {
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[entities.length];
        for (int i = 0; i < entities.length; i++) {
            dataEntities[i] = new ExtendedDataEntity(entities[i]);
        }
        validator.setDataEntities(dataEntities);
        validator.setOperateKey(operateKey);
        validator.validate();
        return validator.getErrorMessages();
    }
}
