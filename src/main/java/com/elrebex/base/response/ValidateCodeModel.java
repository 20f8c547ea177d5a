/*
 * Holds one numeric validation id behind a single getter and setter.
 */
package com.elrebex.base.response;

public class ValidateCodeModel
{
    private long validateId;

    public long getValidateId()
    {
        return validateId;
    }

    public void setValidateId(long validateId)
    {
        this.validateId = validateId;
    }
}
