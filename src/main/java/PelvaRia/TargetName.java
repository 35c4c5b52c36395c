package PelvaRia;

/**
 * What a request reads in Cloud Object Storage: a bucket and an object name ("*": all of them).
 */
public class TargetName
{
    private final String bucket;
    private final String object;

    public TargetName(String bucket, String object)
    {
        this.bucket = bucket;
        this.object = object;
    }

    @Override
    public String toString()
    {
        return bucket + "/" + object;
    }
}
