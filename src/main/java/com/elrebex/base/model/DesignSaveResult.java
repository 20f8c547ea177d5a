/*
 * Result of saving a design: the works id, whether an existing record was updated, and the
 * template id.
 */
package com.elrebex.base.model;

import java.io.Serializable;

public class DesignSaveResult implements Serializable
{
    public long userWorksId;
    public boolean isUpdate;
    public long templateId;
}
