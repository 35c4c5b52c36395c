/*
 * Checks the SQL tree: parsing text into statement objects, printing it back, merging subqueries
 * into their parent, rewriting tables into cloud storage locations, aliasing columns, and spelling
 * SQL for other dialects. Most tests parse a statement, change it through one component, and
 * compare the SQL text a SqlBuilder writes from the result. The builder's spacing and keyword case
 * are therefore part of each expectation. rewrite changes the parsed tree in place and only then
 * writes it in CloudSqlJobRunner.STATEMENT_FORMAT.
 */
package PelvaRia;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

public class SqlTreeTest {

    private static String rewrite(String sql, boolean simpleNames) throws Exception {
        QueryHolder query = QueryHolder.parse(sql);
        new IbmCloudSqlRewriter(new HashMap<String, String>(), "us-south", "mybucket", null, null, simpleNames, true).rewrite(query);
        SqlBuilder builder = new SqlBuilder(SqlDialect.standard());
        builder.setFormat(CloudSqlJobRunner.STATEMENT_FORMAT);
        // The statement is written only after rewriting, so the text shows the changed tree.
        builder.append(query.getStatement());
        return builder.getSql();
    }

    @Test
    public void rewriterTurnsTablesIntoCosLocations() throws Exception {
        assertEquals("SELECT name, age FROM cos://us-south/mybucket/people.csv WHERE age > 30 ORDER BY name",
                rewrite("SELECT name, age FROM [mybucket].[people.csv] WHERE age > 30 ORDER BY name", false));
        // TOP 5 becomes LIMIT 5 and LEFT OUTER JOIN becomes LEFT JOIN. An alias without AS gains
        // it, backtick and double-quoted names both resolve, and a parquet object is marked STORED
        // AS PARQUET.
        assertEquals("SELECT p.name AS n, COUNT(*) AS c FROM cos://us-south/b/t.csv p LEFT JOIN cos://us-south/b/u.parquet STORED AS PARQUET"
                + " ON p.id = u.id GROUP BY p.name LIMIT 5",
                rewrite("SELECT TOP 5 p.name AS n, COUNT(*) c FROM `b`.\"t.csv\" p LEFT OUTER JOIN [b].[u.parquet] ON p.id = u.id GROUP BY p.name", false));
        // DESCRIBE reads its table from the argument, and the statement normalizes to SQL that parses again.
        String describe = SqlStatement.parse("SELECT * FROM DESCRIBE([b].[t.csv].[Fake])").normalize();
        assertEquals("SELECT * FROM DESCRIBE(b.`t.csv`.Fake)", describe);
        assertEquals("SELECT * FROM DESCRIBE(cos://us-south/b/t.csv)", rewrite(describe, true));
        // Offsets are refused.
        try {
            // A LIMIT with OFFSET is refused with IbmCloudSqlException rather than rewritten.
            rewrite("SELECT a FROM t LIMIT 5 OFFSET 10", false);
            fail();
        } catch (IbmCloudSqlException e) {
            assertTrue(e.getMessage().contains("Offset is not supported"));
        }
    }

    @Test
    public void parserBuildsTheTreeAndReportsWhereItFails() throws Exception {
        // The SqlParser output is wrapped in a QueryStatement, and the trailing semicolon is
        // accepted.
        QueryStatement query = new QueryStatement(SqlParser.parse("SELECT * FROM sys_tablecolumns WHERE TableName='people.csv' AND NOT x IN (1, 2);"), 1);
        assertEquals("sys_tablecolumns", query.getTableName());
        // AND is the root of the WHERE tree, with the comparison on its left and the NOT on its
        // right, so NOT binds to x IN (1, 2) alone.
        BinaryExpression and = (BinaryExpression) query.getWhere();
        assertEquals("AND", and.getOperator());
        Comparison c = (Comparison) and.getLeft();
        assertEquals("TableName", ((ColumnReference) c.getLeft()).getName());
        assertEquals("=", c.getOperator());
        // The quoted literal keeps its text without the quotes.
        assertEquals("people.csv", ((Literal) c.getRight()).getValue());
        assertTrue(and.getRight() instanceof UnaryExpression);
        // Printing uppercases keywords, adds AS to an implicit alias and spaces the operators. It
        // keeps the parentheses in a - (b - c) that change the result, keeps the doubled quote in
        // 'x''y', and writes [my table] with backticks.
        assertEquals("SELECT a - (b - c) * 2, -1 AS m FROM t WHERE (a = 1 OR b IS NOT NULL) AND c NOT LIKE 'x''y'"
                + " UNION ALL SELECT z, 1 FROM `my table` ORDER BY 1 DESC",
                SqlStatement.parse("select a-(b-c)*2, -1 m from t where (a=1 or b is not null) and c not like 'x''y'"
                        + " union all select z, 1 from [my table] order by 1 desc").toString());
        try {
            // A WHERE with nothing after it fails at the end of the statement.
            SqlStatement.parse("SELECT a FROM t WHERE");
            fail();
        } catch (ConnectorException e) {
            assertEquals("Expected an expression at the end of the statement.", e.getMessage());
        }
        try {
            // a b parses as a column with alias b, so the error is found at c. Positions count
            // from 0: SELECT and a space fill 0 to 6, a is at 7, b at 9 and c at 11.
            SqlStatement.parse("SELECT a b c FROM t");
            fail();
        } catch (ConnectorException e) {
            assertEquals("Expected the end of the statement near 'c' at position 11.", e.getMessage());
        }
    }

    @Test
    public void normalizerMergesFromSubqueries() throws Exception {
        // The outer alias a is replaced by the inner c, and the outer condition comes first in the
        // merged WHERE. The subquery alias s becomes the table alias.
        assertEquals("SELECT c AS a FROM b.`t.csv` s WHERE c < 5 AND d > 1",
                SqlStatement.parse("SELECT a FROM (SELECT c AS a, d FROM [b].[t.csv] WHERE d > 1) s WHERE a < 5").normalize());
        // Inner subqueries are merged first.
        assertEquals("SELECT x FROM t s2 WHERE x > 2",
                SqlStatement.parse("SELECT x FROM (SELECT x FROM (SELECT x FROM t) s1 WHERE x > 2) s2").normalize());
        // The subquery HAVING is bound to the parent scope like its WHERE.
        assertEquals("SELECT t.x FROM t s WHERE s.x > 2 HAVING s.x > 1",
                SqlStatement.parse("SELECT x FROM (SELECT t.x FROM t WHERE t.x > 2 HAVING t.x > 1) s").normalize());
        // A subquery on the right of a JOIN is merged too, and JOIN is written as INNER JOIN.
        assertEquals("SELECT o.id, c.name FROM b.`orders.csv` o INNER JOIN b.`customers.csv` c ON o.cid = c.id",
                SqlStatement.parse("SELECT o.id, c.name FROM [b].[orders.csv] o JOIN (SELECT id, name FROM [b].[customers.csv]) c ON o.cid = c.id").normalize());
        try {
            // COUNT in both a grouped subquery and the outer query cannot be merged, so normalize
            // throws with the statement quoted in the message.
            SqlStatement.parse("SELECT COUNT(*) FROM (SELECT a, COUNT(*) c FROM t GROUP BY a) s").normalize();
            fail();
        } catch (ConnectorException e) {
            assertTrue(e.getMessage().startsWith("Normalization is not supported for the SQL statement 'SELECT COUNT(*) FROM (SELECT"));
        }
        // A subquery whose columns use an alias of its own select list stays nested under a GROUP BY.
        try {
            SqlStatement.parse("SELECT b FROM (SELECT c AS a, a + 1 AS b FROM t) s GROUP BY b").normalize();
            fail();
        } catch (ConnectorException e) {
            assertTrue(e.getMessage().startsWith("Normalization is not supported for the SQL statement 'SELECT b FROM (SELECT"));
        }
    }

    @Test
    public void sqlQueryRewriterAliasesColumnsAndMapsExpressions() throws Exception {
        // The select list is a and COUNT(*) AS n, and the WHERE holds UPPER(b).
        QueryParser query = new QueryParser("SELECT a, COUNT(*) AS n FROM t WHERE UPPER(b) = 'X'");
        ExpressionList<Column> src = new ExpressionList<Column>();
        // src holds the column nodes of the parsed select list itself, as the assertSame below
        // checks.
        src.addAll(query.getSelect().getColumns());
        Comparison where = (Comparison) query.getSelect().getWhere();
        ExpressionList<Column> wanted = new ExpressionList<Column>();
        wanted.add(new ColumnReference("a"));
        // Asks for plain a and for the UPPER(b) call taken from the WHERE.
        wanted.add((Column) where.getLeft());
        ExpressionList<Column> user = new ExpressionList<Column>();
        // The call is appended to src as a third item under a generated alias starting with HPC.
        // map sends each wanted expression to the column that answers it, and a is found as the
        // existing column a.
        Hashtable<Column, Column> map = SqlQueryRewriter.buildColumnAliases(query, wanted, null, user, src, null, null);
        String alias = src.get(2).getAlias();
        assertTrue(alias.startsWith("HPC"));
        assertEquals("a", map.get(wanted.get(0)).getName());
        // Nothing is added to the user list for these columns.
        assertTrue(user.isEmpty());
        // Rewriting the WHERE with the map puts the generated alias where UPPER(b) stood.
        assertEquals(alias + " = 'X'", SqlQueryRewriter.rewriteExpression(where, map).toString());
        // Appending to src leaves the item at index 1 as the very node the query holds.
        assertSame(src.get(1), query.getNodes(ClauseType.SelectListItem).get(1));
        // A call keeps its DISTINCT, and one of a function not known gets no alias.
        QueryParser other = new QueryParser("SELECT COUNT(DISTINCT b) FROM t WHERE FOO(b) = 'X'");
        assertEquals("COUNT(DISTINCT b)", SqlQueryRewriter.rewriteExpression(other.getSelect().getColumns().get(0), map).toString());
        wanted.set(1, (Column) ((Comparison) other.getSelect().getWhere()).getLeft());
        // FOO gets no entry in the map.
        assertNull(SqlQueryRewriter.buildColumnAliases(other, wanted, null, user, src, null, null).get(wanted.get(1)));
        // Calls on placeholders of which only the first has a value differ, named or not.
        ParameterType one = new ParameterType(ValueKind.NUMBER, 1, null);
        Placeholder[][] pairs = { { new Placeholder("p", 0), new Placeholder(one.copy("p")) },
                { new Placeholder(new ParameterType(ValueKind.NUMBER, null, null)), new Placeholder(one) } };
        // Each pair starts from empty wanted and src lists and builds one UPPER call per
        // placeholder; the two calls must map to different alias names.
        for (Placeholder[] pair : pairs) {
            wanted.clear();
            src.clear();
            for (Placeholder ph : pair) {
                ExpressionList<Expression> args = new ExpressionList<Expression>();
                args.add(ph);
                wanted.add(new FunctionCall("UPPER", args));
            }
            map = SqlQueryRewriter.buildColumnAliases(other, wanted, null, user, src, null, null);
            assertNotEquals(map.get(wanted.get(0)).getName(), map.get(wanted.get(1)).getName());
        }
    }

    @Test
    public void columnListBuilderListsUnassignedColumns() throws Exception {
        SelectStatement select = QueryHolder.parse("SELECT a, b FROM t").getStatement();
        // c is added with a placeholder holding the number 1, and d with one holding the null
        // value.
        select.getColumns().add(new ColumnReference(null, "c", new Placeholder(new ParameterType(ValueKind.NUMBER, 1, null))));
        select.getColumns().add(new ColumnReference(null, "d", new Placeholder(ParameterType.nullValue())));
        // c, whose placeholder has a value, is left out of the list, while d, whose value is null,
        // stays.
        assertEquals("a,b,d", new ColumnListBuilder().toColumnList(select));
    }

    @Test
    public void compoundQueryWithoutChildrenStandsOnAPlaceholder() throws Exception {
        // An empty child list makes the node put one PlaceholderNode in as its only child, and
        // evaluate answers with the literal true passed in.
        CompoundQuery node = new CompoundQuery(new ArrayList<ChildNode>(), new Literal(true), "q", null, false, null, null);
        assertTrue(node.isCompound());
        assertTrue(node.getChildren().get(0) instanceof PlaceholderNode);
        assertSame(BooleanResults.TRUE, node.evaluate(QueryOptions.defaultOptions));
        // copy swaps that literal for 0, which evaluates to FALSE.
        assertSame(BooleanResults.FALSE, ((AbstractQueryNode) node.copy(new Literal(0), "r", null)).evaluate(QueryOptions.defaultOptions));
        SelectStatement statement = QueryHolder.parse("SELECT a FROM t").getStatement();
        // The plan holds the same statement object and no dependents.
        QueryPlan plan = node.rewriteWithFilters(statement, null);
        assertSame(statement, plan.getStatement());
        assertNull(plan.getDependents());
        CosTargetResolver resolver = new CosTargetResolver(node);
        resolver.resolve();
        assertEquals("dummy/*", resolver.getTarget().toString());
    }

    @Test
    public void dialectsSpellIdentifiersLimitsAndRanges() throws Exception {
        OdbcDialect odbc = new OdbcDialect();
        // Identifiers are bracketed, and a closing bracket inside one is doubled.
        assertEquals("[Order]]s]", odbc.render(new SqlToken(SqlToken.Kind.IDENTIFIER, "Order]s")));
        Timestamp old = Timestamp.valueOf("1700-01-01 00:00:00");
        try {
            // 93 is the java.sql.Types code for TIMESTAMP. A timestamp this early is out of range
            // and refused with a message quoting the value.
            odbc.convertValue(old, 93);
            fail();
        } catch (DriverSqlException e) {
            assertTrue(e.getMessage().startsWith("Value [1700-01-01"));
        }
        odbc.setNullOnOutOfRange(true);
        // With setNullOnOutOfRange, the value becomes null instead, and copy keeps that setting.
        assertNull(odbc.copy().convertValue(old, 93));
        SqlDialect oracle = new OracleDialect();
        // clone keeps the Oracle dialect class.
        assertTrue(oracle.clone() instanceof OracleDialect);
        // Backtick names are written in double quotes, and LIMIT 10 OFFSET 5 is spelled OFFSET 5
        // ROWS FETCH FIRST 10 ROWS ONLY after ORDER BY.
        assertEquals("SELECT \"a b\" FROM t ORDER BY x OFFSET 5 ROWS FETCH FIRST 10 ROWS ONLY",
                new SqlBuilder(oracle).append(SqlStatement.parse("SELECT `a b` FROM t ORDER BY x LIMIT 10 OFFSET 5")).getSql());
    }

    @Test
    public void coercerTurnsBitParametersIntoBooleans() throws Exception {
        Hashtable<String, Object> settings = new Hashtable<String, Object>();
        // This setting lets numeric parameters on a BOOLEAN column be turned into booleans.
        settings.put("allownormalizebitasbool", "true");
        Connection context = new Connection(new CoreConnection("test", "", settings), new PropertyBag(), null, "t");
        ColumnTypeCoercer coercer = new ColumnTypeCoercer(context);
        // flag is declared BOOLEAN, so comparisons on it are the ones the coercer looks at.
        coercer.setParameters(new ColumnDescriptor[] { new ColumnDescriptor("flag", java.sql.Types.BOOLEAN) });
        List<String> written = new ArrayList<String>();
        for (String value : new String[] { "1", "2" }) {
            QueryHolder query = QueryHolder.parse("SELECT a FROM t");
            // Each round parses a fresh query, so the rewrite of the first cannot carry into the
            // second.
            query.getSelect().setWhere(new Comparison(new ColumnReference("flag"), "=", new Placeholder(new ParameterType(ValueKind.NUMBER, value, null))));
            coercer.rewrite(query);
            SqlBuilder builder = new SqlBuilder(SqlDialect.standard());
            builder.setFormat(CloudSqlJobRunner.STATEMENT_FORMAT);
            written.add(builder.append(query.getStatement()).getSql());
        }
        // 1 becomes true, while 2 is left as a number.
        assertEquals("[SELECT a FROM t WHERE flag = true, SELECT a FROM t WHERE flag = 2]", written.toString());
        // Numbers are written for another locale with all their fraction digits.
        assertEquals("1,23456", ColumnTypeCoercer.formatDouble(1.23456, java.util.Locale.GERMANY));
        assertEquals("1,23456789", ColumnTypeCoercer.formatNumber(new java.math.BigDecimal("1.23456789"), java.util.Locale.GERMANY));
    }
}
