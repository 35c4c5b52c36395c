/*
 * A record describing one Cloud SQL job: the submitted query and its context, its status, timing
 * and error, and where its results were written. Only the three result-location values can be read
 * back. The no-argument constructor leaves no string null and the duration at zero, while the full
 * constructor stores whatever it is given.
 */
package PelvaRia;

public class IbmCloudSqlJobResult extends DataRecord
{
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Adds nothing to DataRecord's clone.
		return super.clone();
	}


	private String query;

	private String database;

	private String jobStatus;

	private String submitTime;

	private String errorMessage;

	private long durationMillis;

	private String resultLocation;

	private String resultBucket;

	private String resultPrefix;

	/**
	 * Stores every value as given, nulls included, with no validation.
	 */
	public IbmCloudSqlJobResult(String query,
                                String database,
                                String jobStatus,
                                String submitTime,
                                String errorMessage,
                                long durationMillis,
                                String resultLocation,
                                String resultBucket,
                                String resultPrefix)
    {
        super();
        this.query = query;
        this.database = database;
        this.jobStatus = jobStatus;
        this.submitTime = submitTime;
        this.errorMessage = errorMessage;
        this.durationMillis = durationMillis;
        this.resultLocation = resultLocation;
        this.resultBucket = resultBucket;
        this.resultPrefix = resultPrefix;
    }

    /**
     * Every string defaults to "" rather than null.
     */
    public IbmCloudSqlJobResult()
    {
        super();
        this.query = "";
        this.database = "";
        this.jobStatus = "";
        this.submitTime = "";
        this.errorMessage = "";
        this.durationMillis = 0;
        this.resultLocation = "";
        this.resultBucket = "";
        this.resultPrefix = "";
    }

    public String getResultLocation()
    {
        return resultLocation;
    }

    public String getResultBucket()
    {
        return resultBucket;
    }

    public String getResultPrefix()
    {
        return resultPrefix;
    }
}
