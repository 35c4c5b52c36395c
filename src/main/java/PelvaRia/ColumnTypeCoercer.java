/*
 * Rewrites a SQL tree so that parameter values compared with columns, or attached to references in
 * the column list, fit the column. In a comparison, a placeholder on the left is first replaced by
 * one whose kind follows its runtime value. For each column/placeholder pair, coerceOperand then
 * either turns "0"/"1" into a boolean literal for BOOLEAN columns (when AllowNormalizeBitAsBool is
 * on) or reformats a US-style numeric string into the connection locale for DOUBLE and DECIMAL
 * columns. setParameters supplies the descriptors used for the boolean check.
 */
package PelvaRia;

import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class ColumnTypeCoercer extends SqlTreeRewriter
{
    private final ConnectorContext context;
    /**
     * Descriptors for the boolean check. While this is null no column is known, so 0/1 conversion
     * never happens.
     */
    private ColumnDescriptor[] parameters;

    public ColumnTypeCoercer(ConnectorContext context)
    {
        this.context = context;
    }

    public void setParameters(ColumnDescriptor[] parameters)
    {
        this.parameters = parameters;
    }

    @Override
    protected Column rewriteColumn(Column column) throws Exception
    {
        // Only references in the COLUMNS clause that carry a value are coerced; everything else
        // goes to the base rewriter.
        if (this.clause == ClauseKind.COLUMNS && column instanceof ColumnReference)
        {
            ColumnReference columnRef = (ColumnReference)column;
            if (columnRef.getValue() != null)
            {
                // Passing null makes coerceOperand take the placeholder from the reference's own
                // value and return a rebuilt reference.
                return (Column)this.coerceOperand(columnRef, null);
            }
        }
        return super.rewriteColumn(column);
    }

    @Override
    protected Condition rewriteCondition(final Condition boolExpr) throws Exception
    {
        if (boolExpr instanceof Comparison)
        {
            Comparison comparison = (Comparison)boolExpr;
            Expression left = comparison.getLeft();
            Expression right = comparison.getRight();

            if (SqlTreeUtils.isPlaceholder(left))
            {
                Placeholder placeholder = (Placeholder)left;
                if (placeholder != null)
                {
                    // The new kind follows the bound value: an Integer 5 gives NUMBER,
                    // Boolean.TRUE gives BOOLEAN, "abc" gives STRING, and null gives the null
                    // parameter.
                    ParameterType parameter = placeholder.getParameter();
                    Object parameterValue = parameter.getValue();
                    if (parameterValue == null)
                    {
                        left = new Placeholder(ParameterType.nullValue());
                    }
                    else if (NumberUtils.isNumber(parameterValue))
                    {
                        left = new Placeholder(ValueKind.NUMBER, parameter.copy(null));
                    }
                    else if (parameterValue instanceof Boolean)
                    {
                        left = new Placeholder(ValueKind.BOOLEAN, parameter.copy(null));
                    }
                    else
                    {
                        left = new Placeholder(ValueKind.STRING, parameter.copy(null));
                    }
                }
            }

            // Only column-versus-placeholder pairs are coerced, in either order. The column
            // supplies the metadata and the placeholder supplies the value.
            if (left instanceof ColumnReference && right instanceof Placeholder)
            {
                right = this.coerceOperand((ColumnReference)left, (Placeholder)right);
            }
            else if (left instanceof Placeholder && right instanceof ColumnReference)
            {
                left = this.coerceOperand((ColumnReference)right, (Placeholder)left);
            }
            
            // An identity check detects whether either side was replaced; only then is a new
            // Comparison built, keeping operator and modifier. That early return skips the base
            // rewriter for this node.
            if (left != comparison.getLeft() || right != comparison.getRight())
            {
                return new Comparison(left, comparison.getOperator(), comparison.getModifier(), right);
            }
        }

        return super.rewriteCondition(boolExpr);
    }

    private Expression coerceOperand(ColumnReference reference, Placeholder placeholderOperand) throws Exception
    {
        // Tracks whether the caller passed a placeholder (so a placeholder is returned) or only a
        // reference (so a rebuilt reference is returned).
        boolean isPlaceholder = true;

        if (placeholderOperand == null) 
        {
            if (reference.getValue() instanceof Placeholder) 
            {
                placeholderOperand = (Placeholder)reference.getValue();
            }
            isPlaceholder = false;
        }


        // Unbound placeholders and NULL-kind parameters fall through and are returned unchanged.
        if (placeholderOperand != null && !placeholderOperand.isUnbound())
        {
            ParameterType parameter = placeholderOperand.getParameter();
            if (parameter != null && parameter.getKind() != ValueKind.NULL)
            {
                Locale sourceLocale = this.context.getSettings().getLocale();
                // Numeric strings are parsed with US conventions and written back in the
                // connection locale.
                Locale rewriteLocale = Locale.US;
                Object parameterValue = parameter.getValue();
                String coercionValue = null;

                if (parameterValue instanceof String)
                {
                    // Boolean normalization runs first; when it yields a literal, locale
                    // reformatting is skipped.
                    if (context.getOption("AllowNormalizeBitAsBool", false))
                    {
                        coercionValue = toBooleanLiteral(reference.getName(), parameter.getKind(), (String)parameterValue);
                    }
                    // Skipped when the connection locale already equals US, since parsing and
                    // formatting would then use the same conventions.
                    if (coercionValue == null && isNumeric(parameter.getKind()) && !isSameLocale(sourceLocale, rewriteLocale))
                    {
                        // tableScope is inherited rewriter state. Metadata is keyed by the
                        // lower-cased name of the storage config resolved from the reference's
                        // schema.
                        ObjectStorageConfig config = tableScope.resolve(reference.getTable() == null ? null : reference.getTable().getSchema());
                        ColumnMetadata tableMetaData = this.context.getTableMetadata(tableScope).get(config.getName().toLowerCase());
                        coercionValue = this.formatNumericString(tableMetaData, reference.getName(), (String)parameterValue, rewriteLocale, sourceLocale);
                    }
                }

                // coercionValue is non-null only inside the String branch, so the cast cannot fail
                // here. A new operand is built only when the text actually changed.
                if (coercionValue != null && !((String)parameterValue).equals(coercionValue))
                {
                    // The new parameter keeps the original kind and carries the connection locale
                    // along with the rewritten string.
                    Placeholder newOperand = new Placeholder(null, new ParameterType(parameter.getKind(), coercionValue, sourceLocale));
                    if (isPlaceholder)
                    {
                        return newOperand;
                    }
                    else
                    {
                        // The alias is kept when present.
                        if (reference.hasAlias())
                        {
                            return new ColumnReference(reference.getTable(), reference.getName(), reference.getAlias(), newOperand);
                        }
                        return new ColumnReference(reference.getTable(), reference.getName(), newOperand);
                    }
                }
            }
        }

        // Unchanged input returns the very objects passed in, so the identity test in
        // rewriteCondition sees no change.
        if (isPlaceholder)
        {
            return placeholderOperand;
        }
        return reference;
    }

    private boolean isSameLocale(Locale sourceLocale, Locale rewriteLocale)
    {
        // Two null locales count as equal.
        if (sourceLocale == null)
            return rewriteLocale == null;
        return sourceLocale.equals(rewriteLocale);
    }

    private String formatNumericString(ColumnMetadata metaData, String column, String value, Locale fromLocale, Locale toLocale)
    {
        // An empty value, or missing or empty metadata, leaves the value as is.
        if (value == null || value.length() <= 0 || metaData == null || metaData.size() <= 0)
            return value;

        // Columns not in the metadata default to VARCHAR, which matches neither branch, so the
        // value is returned unchanged.
        int sqlType = Types.VARCHAR;
        if (metaData.hasColumn(column))
        {
            try
            {
                sqlType = metaData.getSqlType(column);
            }
            catch (Exception ex)
            {
                return value;
            }
        }

        // Example with fromLocale US and toLocale GERMANY: "1234.5" parses to 1234.5 and formats
        // as "1234,5", without grouping.
        if (sqlType == Types.DOUBLE)
        {
            try
            {
                // NumberFormat.parse reads the longest valid prefix, so "12abc" becomes "12"
                // rather than failing.
                value = formatDouble(NumberFormat.getInstance(fromLocale).parse(value).doubleValue(), toLocale);
            }
            catch (Exception ex)
            {
                // No-Op, going to use the orininal value.
            }
        }
        else if (sqlType == Types.DECIMAL)
        {
            try
            {
                // Parsing to BigDecimal avoids rounding long decimals through a double.
                DecimalFormat format = (DecimalFormat)DecimalFormat.getInstance(fromLocale);
                format.setMaximumFractionDigits(Integer.MAX_VALUE);
                format.setParseBigDecimal(true);
                value = formatNumber(format.parse(value), toLocale);
            }
            catch (Exception ex)
            {
                // No-Op, going to use the orininal value.
            }
        }

        return value;
    }

    private String toBooleanLiteral(String column, ValueKind parameterType, String value)
    {
        // Only NUMBER-kind parameters qualify, such as the string "1" bound as a number.
        if (parameterType != ValueKind.NUMBER)
        {
            return null;
        }

        // Metadata is rebuilt from the descriptors on every call.
        ColumnMetadata metaData = this.parameters == null ? new ColumnMetadata() : new ColumnMetadata(parameters);
        if (!metaData.hasColumn(column))
        {
            return null;
        }

        int sqlType = 0;
        try
        {
            sqlType = metaData.getSqlType(column);
        }
        catch (Exception ex)
        {
            return null;
        }

        if (sqlType != Types.BOOLEAN)
        {
            return null;
        }

        int integerValue = -1;
        try
        {
            // Unparsable input falls back to -1. Any result other than 0 or 1, such as "2" or "x",
            // returns null, so the original value is kept.
            integerValue = StringUtils.parseInt(value, -1);

        }
        catch (Exception e)
        {
            return null;
        }

        if (integerValue == 0)
        {
            return "false";
        }
        else if (integerValue == 1)
        {
            return "true";
        }

        return null;
    }

    private static boolean isNumeric(ValueKind parameterType)
    {
        if (parameterType == ValueKind.NUMBER)
            return true;
        return false;
    }

    /**
     * Without these settings NumberFormat would group thousands and keep at most three fraction
     * digits. Here 1234.56789 in Locale.US yields "1234.56789".
     */
    public static String formatDouble(double value, Locale locale)
    {
        NumberFormat resultFormat = NumberFormat.getInstance(locale);
        resultFormat.setGroupingUsed(false);
        resultFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
        return resultFormat.format(value);
    }

    /**
     * Same settings for any Number, so a BigDecimal is not cut to three fraction digits.
     */
    public static String formatNumber(Number num, Locale locale)
    {
        NumberFormat resultFormat = NumberFormat.getInstance(locale);
        resultFormat.setGroupingUsed(false);
        resultFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
        return resultFormat.format(num);
    }
}
