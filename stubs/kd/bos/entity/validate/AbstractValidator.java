// Stand-in for the host platform, written for running the plug-ins here: a validator and the errors it reports.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;
    private String operateKey;
    private final List<String> errorMessages = new ArrayList<>();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    /**
     * Keeps the message behind the bill number the entity has now, where it has one.
     */
    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        String billNo = dataEntity.getBillNo();
        errorMessages.add(billNo == null || billNo.isEmpty() ? message : billNo + ": " + message);
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }
}
