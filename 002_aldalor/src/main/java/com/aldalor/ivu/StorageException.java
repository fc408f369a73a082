/*
 * Unchecked exception with a message, thrown when a stored stream lookup or sector read fails.
 */
package com.aldalor.ivu;

class StorageException extends RuntimeException
{

    public StorageException(String message)
    {
        super(message);
    }
}
