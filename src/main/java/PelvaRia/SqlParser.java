/*
 * Turns SQL text into statement objects in two passes. The constructor first splits the whole text
 * into tokens that end with an END token. The recursive-descent methods then read those tokens
 * through a shared cursor, pos. Queries are built from query terms joined by UNION, and each term
 * from a select list, tables and conditions. Expressions go down by precedence: OR, AND, NOT,
 * predicates, + - ||, * / %, unary signs and primaries. Parameters are numbered in the order they
 * appear, through a counter kept for the parser's whole run.
 */
package PelvaRia;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Parses SQL queries: SELECT [DISTINCT] [TOP n] ... FROM tables and joins, WHERE, GROUP BY, HAVING,
 * ORDER BY, LIMIT/OFFSET, UNION and WITH. Identifiers are bare or quoted with [brackets], "double
 * quotes" or `backticks`; a Cloud Object Storage location (cos://...) may stand for a table.
 */
public class SqlParser
{
    /**
     * Words never taken as bare identifiers or aliases. A word that ends a clause must be listed
     * here, or alias() would read it as an alias: in SELECT a FROM t, FROM would become a's alias.
     * ROWS, ROLLUP, CUBE and STORED are matched only where they are expected, so they can still
     * name columns.
     */
    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP", "BY",
            "HAVING", "ORDER", "LIMIT", "OFFSET", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "ON", "USING",
            "UNION", "ALL", "DISTINCT", "AS", "AND", "OR", "NOT", "IN", "IS", "NULL", "LIKE", "BETWEEN", "EXISTS", "TRUE",
            "FALSE", "WITH", "TOP", "ASC", "DESC", "LATERAL", "INTO", "CASE", "WHEN", "THEN", "ELSE", "END", "OVER"));
    private static final Set<String> AGGREGATES = new HashSet<String>(Arrays.asList("COUNT", "SUM", "AVG", "MIN", "MAX"));
    /**
     * The tokenizer emits <=, >=, <> and != as single SYMBOL tokens, so each entry is matched
     * against one token.
     */
    private static final List<String> COMPARISONS = Arrays.asList("=", "<>", "!=", "<", ">", "<=", ">=");

    private static final int WORD = 0, QUOTED = 1, STRING = 2, NUMBER = 3, SYMBOL = 4, PARAMETER = 5, LOCATION = 6, END = 7;

    /**
     * at is the offset of the token's first character in the SQL text: the opening quote for
     * quoted text, the @ or : for a parameter. Error messages and the OVER window text rely on it.
     */
    private static final class Token
    {
        final int type;
        final String text;
        final int at;

        Token(int type, String text, int at)
        {
            this.type = type;
            this.text = text;
            this.at = at;
        }
    }

    private final String sql;
    private final List<Token> tokens = new ArrayList<Token>();
    /**
     * Index into tokens of the next unread token. It never passes the END token, because peek and
     * the loops stop there.
     */
    private int pos;
    /**
     * Numbers both ? and named parameters from 1 upward, in order of appearance, across every
     * statement read by this parser.
     */
    private int parameterCount;

    public SqlParser(String sql) throws ConnectorException
    {
        this.sql = sql;
        // The text is tokenized eagerly, so a lexical error such as an unterminated string is
        // thrown from the constructor, before any parsing.
        tokenize();
    }

    /** Parses a script: statements separated by semicolons. */
    public static List<SqlStatement> parse(String sql) throws ConnectorException
    {
        SqlParser parser = new SqlParser(sql);
        List<SqlStatement> statements = new ArrayList<SqlStatement>();
        while (parser.peek().type != END)
        {
            // Empty statements are skipped, so "SELECT 1;; SELECT 2;" yields two statements. A
            // statement must be followed by ";" unless it is the last one.
            if (parser.accept(";"))
                continue;
            statements.add(parser.parseQuery());
            if (parser.peek().type != END)
                parser.expect(";");
        }
        if (statements.isEmpty())
            throw parser.error("a statement");
        return statements;
    }

    /** Parses one statement, optionally ended by a semicolon. */
    SqlStatement parseStatement() throws ConnectorException
    {
        SqlStatement statement = parseQuery();
        accept(";");
        // Anything left after the statement and an optional semicolon is an error, so a second
        // statement is refused here.
        if (peek().type != END)
            throw error("the end of the statement");
        return statement;
    }

    /** True for the words that the parser does not take as bare identifiers. */
    static boolean isReserved(String word)
    {
        // Case-insensitive: select and SELECT are both reserved.
        return RESERVED.contains(word.toUpperCase());
    }

    // Tokens

    private void tokenize() throws ConnectorException
    {
        int n = sql.length();
        int i = 0;
        while (i < n)
        {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c))
            {
                i++;
            }
            else if (sql.startsWith("--", i))
            {
                // A line comment runs to the newline, which the next pass skips as whitespace;
                // without a newline it runs to the end of the text.
                i = sql.indexOf('\n', i) < 0 ? n : sql.indexOf('\n', i);
            }
            else if (sql.startsWith("/*", i))
            {
                i = sql.indexOf("*/", i + 2);
                if (i < 0)
                    throw FormulaException.create("Syntax Error", "Unterminated comment at position {0}.", new Object[] { String.valueOf(start) });
                i += 2;
            }
            else if (Character.isLetter(c) || c == '_')
            {
                // Identifier characters may include digits, _ and $ after the first character.
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_' || sql.charAt(i) == '$'))
                    i++;
                if (sql.startsWith("://", i) && sql.substring(start, i).equalsIgnoreCase("cos"))
                {
                    while (i < n && !Character.isWhitespace(sql.charAt(i)) && sql.charAt(i) != ')' && sql.charAt(i) != ',' && sql.charAt(i) != ';')
                        i++;
                    tokens.add(new Token(LOCATION, sql.substring(start, i), start));
                }
                else
                {
                    tokens.add(new Token(WORD, sql.substring(start, i), start));
                }
            }
            else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1))))
            {
                // Digits and dots form one number; a dot followed by a digit can start it, so .5
                // is a number.
                while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.'))
                    i++;
                // An exponent is taken only when e or E is followed by a digit or a sign: in
                // 1.5e-3, i skips "e-" and then reads the digits 3.
                if (i + 1 < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')
                        && (Character.isDigit(sql.charAt(i + 1)) || "+-".indexOf(sql.charAt(i + 1)) >= 0))
                {
                    i += 2;
                    while (i < n && Character.isDigit(sql.charAt(i)))
                        i++;
                }
                tokens.add(new Token(NUMBER, sql.substring(start, i), start));
            }
            else if (c == '\'')
            {
                i = quoted(i, '\'', STRING);
            }
            else if (c == '"' || c == '`')
            {
                i = quoted(i, c, QUOTED);
            }
            else if (c == '[')
            {
                // Bracketed identifiers end at ]; a doubled ]] stands for one ] inside the name.
                i = quoted(i, ']', QUOTED);
            }
            else if ((c == '@' || c == ':') && i + 1 < n && Character.isLetter(sql.charAt(i + 1)))
            {
                i++;
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'))
                    i++;
                tokens.add(new Token(PARAMETER, sql.substring(start + 1, i), start));
            }
            else
            {
                String two = i + 1 < n ? sql.substring(i, i + 2) : "";
                // Two-character operators are checked before single characters, so <= becomes one
                // token and not < followed by =.
                if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("||"))
                    i += 2;
                else if ("=<>+-*/%(),.;?".indexOf(c) >= 0)
                    i++;
                else
                    throw FormulaException.create("Syntax Error", "Unexpected character '{0}' at position {1}.", new Object[] { String.valueOf(c), String.valueOf(i) });
                tokens.add(new Token(SYMBOL, sql.substring(start, i), start));
            }
        }
        // The END token is always last, at offset n; peek and the clamped lookahead rely on it to
        // never run past the list.
        tokens.add(new Token(END, "", n));
    }

    /** Reads quoted text; the closing quote doubled stands for itself. */
    private int quoted(int start, char close, int type) throws ConnectorException
    {
        StringBuilder text = new StringBuilder();
        int i = start + 1;
        while (true)
        {
            if (i >= sql.length())
                throw FormulaException.create("Syntax Error", "Unterminated quoted text at position {0}.", new Object[] { String.valueOf(start) });
            char c = sql.charAt(i++);
            if (c == close)
            {
                // A doubled closing quote adds one quote to the text and reading goes on: 'it''s'
                // yields it's. A single closing quote ends the text.
                if (i < sql.length() && sql.charAt(i) == close)
                    i++;
                else
                    break;
            }
            text.append(c);
        }
        tokens.add(new Token(type, text.toString(), start));
        // Returns the index just past the closing quote, where tokenizing resumes.
        return i;
    }

    private Token peek()
    {
        return tokens.get(pos);
    }

    private Token peek(int ahead)
    {
        // Lookahead past the end is clamped to the END token, so it never throws.
        return tokens.get(Math.min(pos + ahead, tokens.size() - 1));
    }

    private static boolean is(Token token, String text)
    {
        // Only WORD and SYMBOL tokens match, case-insensitively. A quoted "SELECT" or a string
        // 'AND' is therefore never mistaken for a keyword.
        return (token.type == WORD || token.type == SYMBOL) && token.text.equalsIgnoreCase(text);
    }

    private boolean is(String text)
    {
        return is(peek(), text);
    }

    private boolean accept(String text)
    {
        if (!is(text))
            return false;
        pos++;
        return true;
    }

    private void expect(String text) throws ConnectorException
    {
        if (!accept(text))
            throw error(text);
    }

    /**
     * Builds the exception without throwing it; callers throw it. The message names the current
     * token and its offset, or the end of the statement when the END token is next.
     */
    private ConnectorException error(String expected)
    {
        Token t = peek();
        if (t.type == END)
            return FormulaException.create("Syntax Error", "Expected {0} at the end of the statement.", new Object[] { expected });
        return FormulaException.create("Syntax Error", "Expected {0} near '{1}' at position {2}.", new Object[] { expected, t.text, String.valueOf(t.at) });
    }

    private boolean isIdentifier(Token t)
    {
        // Quoted names are identifiers even when they spell a reserved word.
        return t.type == QUOTED || (t.type == WORD && !isReserved(t.text));
    }

    private String identifier() throws ConnectorException
    {
        if (!isIdentifier(peek()))
            throw error("an identifier");
        return tokens.get(pos++).text;
    }

    /** An alias after an optional AS, or null. */
    private String alias() throws ConnectorException
    {
        // After AS an identifier is required and a missing one throws. Without AS, a following
        // non-reserved word or quoted name is taken as the alias.
        if (accept("AS") || isIdentifier(peek()))
            return identifier();
        return null;
    }

    // Queries

    private SelectStatement parseQuery() throws ConnectorException
    {
        // The WITH list stays null when there is no WITH clause.
        ExpressionList<TableReference> with = null;
        if (accept("WITH"))
        {
            with = new ExpressionList<TableReference>();
            do
            {
                String name = identifier();
                expect("AS");
                expect("(");
                // Each named query becomes a table reference whose name and alias are both the
                // WITH name, with the inner query attached.
                with.add(new ObjectStorageConfig(null, null, name, null, null, name, parseQuery(), null, null, null));
                expect(")");
            }
            while (accept(","));
        }
        // UNION chains to the left: A UNION B UNION ALL C becomes Union(Union(A, B, false), C,
        // true). UNION DISTINCT is read the same as a plain UNION.
        SelectStatement query = parseQueryTerm();
        while (accept("UNION"))
        {
            boolean all = accept("ALL");
            if (!all)
                accept("DISTINCT");
            query = new UnionStatement(query, parseQueryTerm(), all);
        }
        // The WITH list, ORDER BY, LIMIT and OFFSET attach to the outermost query, so with UNION
        // they apply to the whole union and not to its last term.
        query.withClause = with;
        if (accept("ORDER"))
        {
            expect("BY");
            do
            {
                Expression e = expression();
                boolean descending = accept("DESC");
                if (!descending)
                    accept("ASC");
                query.orderBy.add(new SelectStatement.SortKey(e, descending));
            }
            while (accept(","));
        }
        if (accept("LIMIT"))
        {
            // The row counts are parsed with unary, so a signed number or a parameter is accepted
            // but a bare operator expression is not.
            query.limit = unary();
            if (accept(","))
            {
                // In the two-value form the first value is the offset: LIMIT 10, 20 gives offset
                // 10 and limit 20.
                query.offset = query.limit;
                query.limit = unary();
            }
        }
        if (accept("OFFSET"))
        {
            // A later OFFSET replaces any offset set by the comma form of LIMIT; the ROWS keyword
            // is optional.
            query.offset = unary();
            accept("ROWS");
        }
        return query;
    }

    private SelectStatement parseQueryTerm() throws ConnectorException
    {
        // The two-token lookahead opens a nested query only when a query follows. Nesting such as
        // ((SELECT ...)) works because a "(" after "(" recurses through parseQuery, and ORDER BY
        // or LIMIT inside the parentheses stay with the inner query.
        if (is("(") && (is(peek(1), "SELECT") || is(peek(1), "WITH") || is(peek(1), "(")))
        {
            pos++;
            SelectStatement query = parseQuery();
            expect(")");
            return query;
        }
        expect("SELECT");
        QuerySpecification query = new QuerySpecification();
        if (accept("DISTINCT"))
            query.distinct = true;
        else
            accept("ALL");
        // TOP must come after DISTINCT or ALL; it fills the same limit field as LIMIT.
        if (accept("TOP"))
            query.limit = unary();
        do
        {
            query.columns.add(selectItem());
        }
        while (accept(","));
        if (accept("FROM"))
            query.setTable(tables());
        if (accept("WHERE"))
            query.where = condition();
        if (accept("GROUP"))
        {
            expect("BY");
            // ROLLUP and CUBE are not reserved, so they count as grouping options only when
            // followed by "("; GROUP BY rollup, x keeps rollup as a column.
            boolean grouping = (is("ROLLUP") || is("CUBE")) && is(peek(1), "(");
            if (grouping)
            {
                query.groupingOption = tokens.get(pos++).text.toUpperCase();
                expect("(");
            }
            do
            {
                query.groupBy.add(expression());
            }
            while (accept(","));
            if (grouping)
                expect(")");
        }
        if (accept("HAVING"))
            query.having = condition();
        return query;
    }

    private Column selectItem() throws ConnectorException
    {
        // Only a bare * is handled here; t.* arrives through columnReference as a qualified
        // wildcard.
        if (accept("*"))
            return new WildcardColumn(null);
        Expression e = expression();
        String alias = alias();
        Column column;
        if (e instanceof Column)
            column = (Column) e;
        else if (e instanceof Literal && ((Literal) e).getStatement() != null)
            column = new SubqueryColumn((Literal) e);
        else
            column = new Wrapper(e, null);
        if (alias != null)
            column.setAlias(alias, true);
        return column;
    }

    /** The FROM clause: a table and its joins, chained. */
    private TableReference tables() throws ConnectorException
    {
        List<TableReference> tables = new ArrayList<TableReference>();
        List<JoinSpec> joins = new ArrayList<JoinSpec>();
        tables.add(table());
        while (true)
        {
            String type;
            if (accept(","))
            {
                // A comma between tables is read as a CROSS join.
                type = "CROSS";
            }
            else if (accept("JOIN"))
            {
                type = "INNER";
            }
            else if (is("INNER") || is("CROSS") || is("LEFT") || is("RIGHT") || is("FULL"))
            {
                // The join keyword is stored in upper case. OUTER is optional and JOIN must
                // follow, so LEFT OUTER JOIN and LEFT JOIN read the same.
                type = tokens.get(pos++).text.toUpperCase();
                accept("OUTER");
                expect("JOIN");
            }
            else
            {
                break;
            }
            boolean lateral = accept("LATERAL");
            tables.add(table());
            Condition on = null;
            ExpressionList<Column> using = null;
            if (accept("ON"))
            {
                on = condition();
            }
            else if (accept("USING"))
            {
                using = new ExpressionList<Column>();
                expect("(");
                do
                {
                    using.add(new ColumnReference(identifier()));
                }
                while (accept(","));
                expect(")");
            }
            // There is one JoinSpec per table after the first, so tables always holds one more
            // entry than joins. In a, b LEFT JOIN c ON x the lists are [a, b, c] and [CROSS,
            // LEFT]. A join may have ON, USING or neither.
            joins.add(new JoinSpec(type, null, on, using, lateral));
        }
        return TableReference.chain(tables, joins);
    }

    private TableReference table() throws ConnectorException
    {
        if (accept("("))
        {
            SelectStatement subquery = parseQuery();
            expect(")");
            String alias = alias();
            // A derived table must be named; FROM (SELECT 1) without an alias is an error.
            if (alias == null)
                throw error("an alias for the subquery");
            return new ObjectStorageConfig(null, null, alias, null, null, alias, subquery, null, null, null);
        }
        if (peek().type == LOCATION)
        {
            String location = tokens.get(pos++).text;
            if (accept("STORED"))
            {
                expect("AS");
                location += " STORED AS " + identifier().toUpperCase();
            }
            return new ObjectStorageConfig(null, null, location, null, null, alias(), null, null, null, null);
        }
        List<String> parts = new ArrayList<String>();
        parts.add(identifier());
        // Only a single undotted name followed by "(" is a table function; its name fills both the
        // second and third arguments, and its arguments are wrapped in TableReference.Arguments.
        if (accept("("))
        {
            ExpressionList<Expression> arguments = arguments();
            return new ObjectStorageConfig(null, parts.get(0), parts.get(0), null, null, alias(), null,
                    new TableReference.Arguments(arguments), null, null);
        }
        while (accept("."))
            parts.add(identifier());
        ObjectStorageConfig name = qualifier(parts);
        // The alias worked out by qualifier for a one-part name is dropped here; only an explicit
        // alias after the name is kept, and it may be null.
        return new ObjectStorageConfig(null, null, name.getName(), name.getSchema(), name.getCatalog(), alias(), null, null, null, null);
    }

    /**
     * The table named by the last three (at most) parts: [catalog.][schema.]name. A single part
     * may be an alias, so it is the alias as well.
     */
    private static ObjectStorageConfig qualifier(List<String> parts)
    {
        // More than three parts keep only the last three: a.b.c.d gives catalog b, schema c and
        // name d. With one part, as in the table t of the column t.x, the name also fills the
        // alias position.
        int n = parts.size();
        return new ObjectStorageConfig(null, null, parts.get(n - 1), n > 1 ? parts.get(n - 2) : null,
                n > 2 ? parts.get(n - 3) : null, n == 1 ? parts.get(0) : null, null, null, null, null);
    }

    // Expressions

    private Condition condition() throws ConnectorException
    {
        Expression e = expression();
        if (e instanceof Condition)
            return (Condition) e;
        // A bare boolean operand is turned into a condition: WHERE TRUE becomes a TrueCondition,
        // and WHERE flag becomes flag = TRUE.
        if (e instanceof Literal && Boolean.TRUE.equals(((Literal) e).getValue()))
            return new TrueCondition();
        return new Comparison(e, "=", new Literal(Boolean.TRUE));
    }

    private Expression expression() throws ConnectorException
    {
        Expression left = conjunction();
        // Each precedence level calls the next tighter one and folds its operators to the left, so
        // a OR b AND c becomes OR(a, AND(b, c)).
        while (accept("OR"))
            left = new BinaryExpression(left, "OR", conjunction());
        return left;
    }

    private Expression conjunction() throws ConnectorException
    {
        Expression left = negation();
        while (accept("AND"))
            left = new BinaryExpression(left, "AND", negation());
        return left;
    }

    private Expression negation() throws ConnectorException
    {
        // Recursing lets NOT repeat (NOT NOT x); NOT binds looser than comparisons, so NOT a = b
        // negates the whole comparison.
        if (accept("NOT"))
            return new UnaryExpression(negation());
        return predicate();
    }

    private Expression predicate() throws ConnectorException
    {
        if (accept("EXISTS"))
        {
            expect("(");
            Literal subquery = new Literal(parseQuery());
            expect(")");
            // EXISTS has no left operand; the subquery is carried as a Literal on the right.
            return new Comparison(null, "EXISTS", subquery);
        }
        Expression left = additive();
        Token t = peek();
        if (t.type == SYMBOL && COMPARISONS.contains(t.text))
        {
            pos++;
            // Only one comparison operator is read per predicate; != is stored as <>.
            return new Comparison(left, t.text.equals("!=") ? "<>" : t.text, additive());
        }
        if (accept("IS"))
        {
            String not = accept("NOT") ? "NOT" : null;
            expect("NULL");
            // IS NULL and IS NOT NULL compare against a null Literal; only NULL may follow IS.
            return new Comparison(left, "IS", not, new Literal(null));
        }
        String not = null;
        // NOT is taken here only when IN, LIKE or BETWEEN follows, read through a two-token
        // lookahead; any other NOT is left in place rather than consumed.
        if (is("NOT") && (is(peek(1), "IN") || is(peek(1), "LIKE") || is(peek(1), "BETWEEN")))
        {
            pos++;
            not = "NOT";
        }
        if (accept("IN"))
        {
            expect("(");
            Expression right;
            if (is("SELECT") || is("WITH"))
            {
                right = new Literal(parseQuery());
                expect(")");
            }
            else
            {
                // arguments() reads the list and its closing parenthesis, so IN () yields an empty
                // array. The subquery branch above has to consume ")" itself.
                right = new ExpressionArray(arguments().toArray(new Expression[0]));
            }
            return new Comparison(left, "IN", not, right);
        }
        if (accept("LIKE"))
            return new Comparison(left, "LIKE", not, additive());
        if (accept("BETWEEN"))
        {
            // The bounds are parsed at the additive level, so their AND is not read as a
            // conjunction: x BETWEEN 1 AND 5 AND y = 2 gives BETWEEN(1, 5) followed by an AND with
            // y = 2.
            Expression low = additive();
            expect("AND");
            return new Comparison(left, "BETWEEN", not, new ExpressionArray(new Expression[] { low, additive() }));
        }
        if (not != null)
            throw error("IN, LIKE or BETWEEN");
        return left;
    }

    private Expression additive() throws ConnectorException
    {
        Expression left = multiplicative();
        // +, - and || share one precedence level and group to the left: a - b || c becomes (a - b)
        // || c.
        while (is("+") || is("-") || is("||"))
        {
            String operator = tokens.get(pos++).text;
            left = new BinaryExpression(left, operator, multiplicative());
        }
        return left;
    }

    private Expression multiplicative() throws ConnectorException
    {
        Expression left = unary();
        while (is("*") || is("/") || is("%"))
        {
            String operator = tokens.get(pos++).text;
            left = new BinaryExpression(left, operator, unary());
        }
        return left;
    }

    private Expression unary() throws ConnectorException
    {
        // Unary plus is dropped.
        if (accept("+"))
            return unary();
        if (accept("-"))
        {
            Expression e = unary();
            // A minus is folded into a numeric literal, so -5 becomes the Literal -5. Anything
            // else becomes 0 - e.
            if (e instanceof Literal && ((Literal) e).getValue() instanceof Long)
                return new Literal(-(Long) ((Literal) e).getValue());
            if (e instanceof Literal && ((Literal) e).getValue() instanceof BigDecimal)
                return new Literal(((BigDecimal) ((Literal) e).getValue()).negate());
            return new BinaryExpression(new Literal(0L), "-", e);
        }
        return primary();
    }

    private Expression primary() throws ConnectorException
    {
        Token t = peek();
        // The token is consumed before the switch; on a failure pos is stepped back so the error
        // names the offending token.
        pos++;
        switch (t.type)
        {
            case NUMBER:
                return new Literal(number(t.text));
            case STRING:
                return new Literal(t.text);
            case PARAMETER:
                // Named parameters take the next number too, so in a = :x AND b = ? the named x is
                // 1 and ? is 2.
                return new Placeholder(t.text, ++parameterCount);
            case LOCATION:
                // A storage location used as a value becomes a column reference carrying the
                // location text.
                return new ColumnReference(t.text);
            case QUOTED:
                // A double-quoted or bracketed token is an identifier here, never a string
                // literal, even when "(" follows.
                return columnReference(t.text);
            case SYMBOL:
                if (t.text.equals("?"))
                    return new Placeholder(null, ++parameterCount);
                if (t.text.equals("("))
                {
                    Expression e = is("SELECT") || is("WITH") ? new Literal(parseQuery()) : expression();
                    expect(")");
                    return e;
                }
                break;
            case WORD:
                String word = t.text.toUpperCase();
                if (word.equals("NULL"))
                    return new Literal(null);
                if (word.equals("TRUE") || word.equals("FALSE"))
                    return new Literal(Boolean.valueOf(word.equals("TRUE")));
                // Other reserved words cannot start an expression and fall through to the error.
                if (isReserved(word))
                    break;
                // A bare word directly followed by "(" is a function call; otherwise it starts a
                // possibly dotted column reference.
                if (is("("))
                    return functionCall(t.text);
                return columnReference(t.text);
            default:
                break;
        }
        pos--;
        throw error("an expression");
    }

    private static Object number(String text)
    {
        // Only plain integers shorter than 19 characters become Long: every 18-digit integer fits,
        // since Long's largest value has 19 digits. 123 gives Long 123, while 1.5, 2e3 and any
        // 19-digit value give BigDecimal.
        if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0 && text.length() < 19)
            return Long.valueOf(text);
        return new BigDecimal(text);
    }

    /** A parenthesized argument list, after the opening parenthesis. */
    private ExpressionList<Expression> arguments() throws ConnectorException
    {
        ExpressionList<Expression> arguments = new ExpressionList<Expression>();
        // An empty list () is accepted; the closing parenthesis is always consumed.
        if (!is(")"))
        {
            do
            {
                arguments.add(expression());
            }
            while (accept(","));
        }
        expect(")");
        return arguments;
    }

    private FunctionCall functionCall(String name) throws ConnectorException
    {
        expect("(");
        String modifier = accept("DISTINCT") ? "DISTINCT" : accept("ALL") ? "ALL" : null;
        ExpressionList<Expression> arguments;
        if (accept("*"))
        {
            arguments = new ExpressionList<Expression>();
            arguments.add(new WildcardColumn(null));
            expect(")");
        }
        else
        {
            arguments = arguments();
        }
        // COUNT, SUM, AVG, MIN and MAX, in any case, become aggregate calls; every other name is a
        // plain function call.
        FunctionCall call = AGGREGATES.contains(name.toUpperCase())
                ? new AggregateExpression(name, null, arguments, false, modifier)
                : new FunctionCall(name, null, arguments, false, modifier);
        if (accept("OVER"))
        {
            // The window specification is not parsed. Tokens are skipped while counting "(" and
            // ")" depth, and only SYMBOL tokens count, so parentheses inside strings are ignored.
            // The raw text between the outer parentheses is then cut out by token offsets: OVER
            // (PARTITION BY a ORDER BY b) stores "PARTITION BY a ORDER BY b".
            int open = peek().at;
            expect("(");
            int depth = 1;
            while (depth > 0)
            {
                if (peek().type == END)
                    throw error(")");
                depth += is("(") ? 1 : is(")") ? -1 : 0;
                pos++;
            }
            call.setWindowSpec(sql.substring(open + 1, tokens.get(pos - 1).at).trim());
        }
        return call;
    }

    /** A column named by one or more dotted parts; "t.*" is a wildcard of table t. */
    private Column columnReference(String first) throws ConnectorException
    {
        List<String> parts = new ArrayList<String>();
        parts.add(first);
        while (accept("."))
        {
            // A * after a dot ends the reference as a wildcard qualified by the parts read so far,
            // as in t.* or s.t.*.
            if (accept("*"))
                return new WildcardColumn(qualifier(parts));
            parts.add(identifier());
        }
        String name = parts.remove(parts.size() - 1);
        // The last part is the column name and the rest go to qualifier: s.t.c gives schema s,
        // table t and column c, while a single part has no qualifier.
        return new ColumnReference(parts.isEmpty() ? null : qualifier(parts), name);
    }
}
