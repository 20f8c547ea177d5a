/*
 * Result of saving a design: works id, template id and an update flag.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;

public class DesignSaveResult implements Serializable {
    public long userWorksId;
    public long templateId;
    public boolean isUpdate;
}
