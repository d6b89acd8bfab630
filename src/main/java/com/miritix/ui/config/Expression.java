/*
 * Renders template strings that contain #{...} placeholders against a context object. Parsing
 * turns each placeholder into a tree of Statement nodes, keyed by its full source text such as
 * "#{user.name}", and setExpression runs the parse, so it must happen before eval. Evaluation
 * walks each tree in turn. Property steps go through resolve, which tries globals,
 * ExpressionContext, DynamicObject, Map, Bundle and then reflection. Method steps go through
 * invoke, which looks the method up reflectively and converts arguments, and chained calls pass
 * one result on as the next context. Each non-null result replaces its placeholder, and text
 * outside placeholders is kept as it is.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.app.DynamicObject;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.toddfast.util.convert.TypeConverter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Expression {

    /**
     * Gates log(): while it is true, every parse and resolution step is printed to standard
     * output.
     */
    public static final boolean DEBUG = true;

    /**
     * Lets a context object take over lookup: resolve hands it every property name through get,
     * and invoke hands it method names with their evaluated arguments, so no reflection is used
     * for it.
     */
    public interface ExpressionContext {
        Object invoke(String method, Object[] args);
        Object get(String expression);
    }

    /**
     * One node of a parsed placeholder. accessor holds the dotted path, and for a method node its
     * last entry is the method name. args holds one child per argument. parent points from an
     * argument to its method node and from a link to the node before it, so the parser can climb
     * back to the root at '}'.
     */
    public static class Statement {        
        public boolean isMethod = false;
        public ArrayList<String> accessor = new ArrayList<>();
        public ArrayList<Statement> args;
        public Statement parent;

        private boolean isLink;
        /**
         * The call chained after this one with a dot, for example the g in a.f().g; evalStatement
         * passes this node's result to it as its context.
         */
        private Statement nextStatement;
        public boolean isArg = false;

        /**
         * Source text gathered while parsing; it is used only by toString, for logs and warnings.
         */
        public String exp = "";
        
        public Statement(){
            
        }

        public Statement(ArrayList<String> identifiers) {
            this.accessor = identifiers;
        }

        /**
         * Creates an argument bound to this method node and returns that child, unlike
         * addArg(Statement), which returns this; the parser makes the child its new current node.
         */
        public Statement addArg(){
            Statement arg = new Statement();
            arg.parent = this;
            arg.isArg = true;
            addArg(arg);
            return arg;
        }
        
        public Statement addArg(Statement argument){
            if(args == null) args = new ArrayList<>();
            args.add(argument);
            return this;
        }

        public void add(String token) {
            this.accessor.add(token);            
        }
        @Override
        public String toString() {
            return exp;
        }

        /**
         * Starts a chained statement and returns it as the new current node; its parent link lets
         * '}' climb back to the head of the chain.
         */
        public Statement link(){
            this.nextStatement = new Statement();
            this.nextStatement.isLink = true;
            this.nextStatement.parent = this;
            return this.nextStatement;
        }
    }

    /**
     * Shared instance with an empty template; calling bind on it changes the context for every
     * holder.
     */
    public static final Expression Empty = new Expression();

    private String expression;
    /**
     * Context set by bind and used by the no-argument eval.
     */
    private Object ctx;
    /**
     * Null until the first eval, which replaces it; resolve adds a note here for each path that
     * hits null.
     */
    private ArrayList<String> warnings;
    private boolean throwErrors;
    /**
     * Placeholder source text mapped to its root Statement; equal placeholders share one key, so
     * one entry serves every occurrence.
     */
    private Map<String, Statement> statementMap = new HashMap<>();
    /**
     * When this map exists, $-names are looked up here only; when it is null, global falls back to
     * app and config.
     */
    Map<String, Object> globals;
    
    public Expression(){
        this("");
    }

    @JsonCreator
    public Expression(String expression){
        setExpression(expression);
    }

    public String getExpression(){
        return expression;
    }

    public void setExpression(String exp){
        // A null template becomes empty, and the template is reparsed at once so statementMap
        // always matches it.
        this.expression = exp != null ? exp : "";
        this.parse();
    }

    public Expression bind(Object ctx){
        this.ctx = ctx;
        return this;
    }

    public String eval(){
        return eval(ctx);
    }

    public void parse(){
        try{

            // Clearing first keeps a reparse from carrying over placeholders of an earlier
            // template.
            this.statementMap.clear();

            // With no "#{" there is nothing to parse; statementMap stays empty and eval returns
            // the template unchanged.
            if(!this.expression.contains("#{")){
                log("constant exp: %s\n", this.expression);                
            } else {

                Statement statement = new Statement();

                String sym = "#{";
                String token = "";
                // sym rebuilds the placeholder's full text to serve as the map key, token gathers
                // the current name, and inBraces says whether the scan is inside a placeholder.
                boolean inBraces = false;                

                for (int i = 0; i < expression.length(); i++) {
                    char c = expression.charAt(i);
                    
                    if (!inBraces) {
                        // Outside braces the scan only looks for the opening pair; the '{' itself
                        // is skipped, so sym and exp start with the first character inside it. A
                        // placeholder with no closing '}' is never stored.
                        inBraces = (c == '{' && i>0 && expression.charAt(i-1)=='#');
                        continue;
                    }
                    
                    // Every character inside is appended to the key, separators included. Spaces
                    // are kept as well, so in f(a, b) the second argument's token is " b".
                    sym += c;
                    statement.exp += c;
                    
                    // At the closing brace the last name is pushed, the scan climbs from the
                    // current argument or link node back to the root, and the root is stored under
                    // the full text before the state is reset. Example: "Hi #{user.name}!" stores
                    // the key "#{user.name}" with accessor [user, name].
                    if (c == '}') {                         
                        statement.exp = statement.exp.substring(0, statement.exp.length() - 1);
                        if (StringUtils.isNotEmpty(token))
                            statement.add(token);
 
                        while (statement.parent != null) {                            
                            statement = statement.parent;
                        }

                        this.statementMap.put(sym, statement);
                        statement = new Statement();

                        token = "";
                        inBraces = false;
                        sym = "#{";
                    } else if (c == '(') {
                        // The name before the parenthesis becomes the method name, which is the
                        // last accessor entry.
                        statement.isMethod = true;
                        statement.add(token);
                        token = "";
                        // create new argument statement                        
                        if (i + 1 < expression.length() && ')' != expression.charAt(i+1)) {
                            // An empty list such as f() creates no argument, which leaves args
                            // null so invoke takes its no-argument path.
                            statement= statement.addArg();
                        }

                    } else if (c == ')') {
                        if (StringUtils.isNotEmpty(token)) {
                            statement.add(token);                            
                            token = "";
                        }
                                               
                        // add to the current argument, the parent method keeps track of the args
                        if (!statement.isMethod && statement.isArg) {
                            // A closing parenthesis ends a plain argument and hands control back
                            // to its method node. When the current node is itself a method, such
                            // as the inner call in f(g(x)), it stays current.
                            statement.parent.exp = statement.exp + ")";
                            statement.exp = statement.exp.substring(0, statement.exp.length() - 1 );
                            statement = statement.parent;
                        }

                    } else if (c == ',') {

                        if (StringUtils.isNotEmpty(token)) {
                            statement.add(token);                            
                            token = "";
                        }

                        // A comma closes the current argument and opens a sibling under the same
                        // method; outside an argument list it is only logged.
                        if (statement.isArg) {
                            statement.parent.exp += statement.exp;
                            statement.exp = statement.exp.substring(0, statement.exp.length() - 1);
                            statement = statement.parent.addArg();// new argument
                        } else {
                            log("PARSE WARN: statement should be an argument: %s \n\texpression:%s\n", statement, this.expression);
                        }
                    } else if (c == '.') {

                        // A dot straight after ')' starts a chained call on the previous result:
                        // a.f().g links a node with accessor [g] after the f node.
                        if(i>0 && expression.charAt(i-1) ==')'){
                            // chained statement
                            statement = statement.link();
                        }

                        if (StringUtils.isNotEmpty(token)) {
                            statement.add(token);                            
                            token = "";
                        }

                    } else {
                        // Any other character, '$' and spaces included, extends the current name.
                        token += c;
                    }
                }  
            }
            
            Iterator<Statement> statements = statementMap.values().iterator();
            while(statements.hasNext())
                log("PARSE: STATEMENT %s", statements.next());
            
        } catch(Exception ex){
            // Parse errors are printed and swallowed; statements stored before the error stay in
            // the map.
            ex.printStackTrace();
        }
        
    }

    public String eval(Object ctx){
        try{

            // With nothing parsed, the template is returned unchanged.
            if(statementMap.size()==0)
                return expression;
            
            String responseExp = expression;
            String baseExpression = expression;
            // Warnings are reset on each call so they describe this evaluation only.
            warnings = new ArrayList<>();

            // Resolve each statementMap/expression and replace the original string with the value
            for (Map.Entry<String, Statement> e : statementMap.entrySet()) {
                // Iteration follows HashMap order, so the order of substitution is unspecified.
                // String.replace swaps every occurrence of the key, and a null result leaves the
                // placeholder text in the output.
                Object result = evalStatement(e.getValue(), ctx);
                if(result != null)
                {
                    String replaced = responseExp.replace(e.getKey(), result.toString());
                    if(responseExp.equals(replaced)){
                        log("statment not replaced %s in %s", e.getKey(), replaced);
                    }
                    responseExp = replaced;
                }
                
            }

            if(warnings.size()>0){
                log("WARN: "+StringUtils.join(warnings));
            }

            return responseExp;

        } catch(Exception ex){
            // If throwErrors is set, the failure is rethrown wrapped; otherwise it is printed and
            // eval returns an empty string.
            if(throwErrors)throw new RuntimeException(ex);
            ex.printStackTrace();
        }

        return "";
    }

    private Object evalStatement(Statement statement, Object ctx) throws Exception{
        Object result = null;
        // For a method node, every accessor entry but the last is resolved to find the receiver,
        // so [app, format] resolves app and calls format on it. With a single entry, as in
        // #{f(x)}, nothing is resolved and the method runs on ctx itself. Arguments are evaluated
        // against ctx, not against the receiver.
        if (statement.isMethod) {
            // invoke method
            Object resolvedLink = resolve(statement, ctx, statement.accessor.size() - 1);
            result = invoke(ctx, resolvedLink, statement.accessor.get(statement.accessor.size()-1),statement.args);
        } else {
            // resolve property
            result = resolve(statement, ctx);
        }

        // if chained statement process the previous until we reach the root        
        if (statement.nextStatement != null) {
            log("processing next: "+statement.nextStatement);
            // The chained node takes this result as its context, so a.f().g reads g from what f
            // returned.
            result = evalStatement(statement.nextStatement, result);
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    private Object invoke(Object ctx, Object receiver ,String chunk, ArrayList<Statement> args) throws Exception {

        String clsName = receiver==null?"":receiver.getClass().getName();
        int nArgs = args==null?0:args.size();
        
        log("invoke: %s on %s class:%s args: %s (%s)\n\n",
                chunk, receiver, clsName, nArgs, args==null?"":StringUtils.join(args));

        // With no arguments, an ExpressionContext receiver handles the call itself; any other
        // receiver has its public no-argument method of that name called. A null receiver throws
        // here, and eval turns that into its failure result.
        if(args == null || args.size() ==0){
            if(receiver instanceof ExpressionContext)
                return ((ExpressionContext)receiver).invoke(chunk, new Object[0]);
            // invoke a method with no arguments
            Method m = receiver.getClass().getMethod(chunk);
            return m.invoke(receiver);
        }

        ArrayList arguments = new ArrayList();
        ArrayList<Class> responseTypes = new ArrayList<>(); 
        // resolve arguments
        for(Statement arg : args){
            // Each argument is a full statement evaluated against the outer ctx. Its runtime
            // class, or Object for null, forms the signature used for the exact lookup.
            Object val = evalStatement(arg, ctx);
            arguments.add(val);
            responseTypes.add(val != null ? val.getClass() : Object.class);

            log("arg: %s val: %s class:%s\n\n",
                arg, val, val !=null?val.getClass().getName():"null");
        }

        if(receiver instanceof ExpressionContext)
            return ((ExpressionContext)receiver).invoke(chunk, arguments.toArray());     
        
        try{
            // invoke method with arguments
            Method m = receiver.getClass().getMethod(chunk, responseTypes.toArray(new Class[]{}));
            return m.invoke(receiver, arguments.toArray());
        } catch(NoSuchMethodException nsme){
            
            // The fallback tries the first public method with the same name and argument count,
            // converting through TypeConverter each non-null argument its parameter type cannot
            // accept, such as an Integer passed for an int. If a candidate throws, the error is
            // printed and the next one is tried, and converted values stay in arguments for later
            // candidates.
            for(Method m : receiver.getClass().getMethods()){
                try{
                    // invoke with argument conversion
                    if(m.getName().equals(chunk)){

                        if(m.getParameterTypes().length == arguments.size()){

                            for(int i=0; i<arguments.size(); i++){
                                
                                if(arguments.get(i) != null &&  !m.getParameterTypes()[i].isAssignableFrom(arguments.get(i).getClass())){
                                    // try to convert the type
                                    Class intoType = m.getParameterTypes()[i];
                                    Class fromType = arguments.get(i).getClass();
                                    Object converted = TypeConverter.convert(intoType, arguments.get(i));
                                    App.log().debug(this, "converting type: %s to %s (%s->%s)", fromType, intoType, arguments.get(i), converted);
                                    arguments.set(i, converted);
                                }

                            }

                            return m.invoke(receiver, arguments.toArray());
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        
        // Null when no candidate succeeded.
        return null;
    }

    protected Object resolve(Statement statement, Object ctx){
        return resolve(statement, ctx, statement.accessor.size());
    }
    
    /**
     * Walks the first thru names, each looked up on the previous result. A null step adds a
     * warning and stops the walk with null, and with thru 0 the context comes back unchanged.
     */
    protected Object resolve(Statement statement, Object ctx, int thru) {
        for (int i = 0; i < thru; i++) {
            ctx = resolve(statement.accessor.get(i), ctx);
            if (ctx == null) {                
                warnings.add("#failed to bind expression: "+ statement +" "+statement.accessor.get(i)+ " result was null");
                break;             
            }
        }

        return ctx;
    }

    public Object resolve(String statement, Object context){
        try{
            // A $ prefix marks a global, and every $ is removed, so $app looks up app. If that
            // lookup throws, the bare name is returned.
            if(statement.startsWith("$")){
                log("resolve: global %s", statement);
                String lookup = statement.replace("$", "");
                try {
                    return global(lookup);
                } catch(Exception ex){
                    ex.printStackTrace();
                    return lookup;
                }
            }

            // An ExpressionContext answers every name itself, null included, and nothing else is
            // tried.
            if(context instanceof ExpressionContext){
                log("RESOLVE: ExpressionContext Prop %s -v: %s -ctx:%s %s",
                        statement, ((ExpressionContext)context).get(statement), context,
                        context != null ? context.getClass().getName() : "null");
                return ((ExpressionContext)context).get(statement);
            }
            
            // DynamicObject, Map and Bundle are checked for the name in that order; a miss falls
            // through to the reflective lookups below.
            if(context instanceof DynamicObject){
                DynamicObject d = (DynamicObject)context;
                if(d.hasProp(statement)){
                    log("RESOLVE: DynamicObject Prop %s -v: %s -ctx:%s %s",
                            statement, d.prop(statement), context,
                            context != null ? context.getClass().getName() : "null");
                    return d.prop(statement);
                }else if(d.hasMethod(statement)){
                    log("RESOLVE: DynamicObject Prop %s -v: %s -ctx:%s %s",
                            statement, d.invoke(statement), context,
                            context != null ? context.getClass().getName() : "null");
                    return d.invoke(statement);
                }else{
                    log("RESOLVE: DynamicObject NOT FOUND %s -ctx:%s %s",
                            statement, context,
                            context != null ? context.getClass().getName() : "null");
                }
            }

            if(context instanceof Map){
                Map m = (Map)context;
                if(m.containsKey(statement)){
                    log("RESOLVE: MAP %s -v: %s -ctx:%s %s",
                            statement, m.get(statement), context,
                            context != null ? context.getClass().getName() : "null");
                    return m.get(statement);
                }else{
                    log("RESOLVE: MAP NOTFOUND %s  -ctx:%s %s",
                            statement, context,
                            context != null ? context.getClass().getName() : "null");
                } 
            }

            if(context instanceof Bundle){
                Bundle b = (Bundle)context;
                if(b.containsKey(statement)){
                    log("RESOLVE: BUNDLE %s -v: %s -ctx:%s %s",
                            statement, b.get(statement), context,
                            context != null ? context.getClass().getName() : "null");
                    return b.get(statement);
                }else{
                    log("RESOLVE: BUNDLE NOTFOUND %s  -ctx:%s %s",
                            statement, context,
                            context != null ? context.getClass().getName() : "null");
                } 
            }                       
            
            Method prop = null;

            // the parameter is not a method property 
            // try methods and fields
            // 1 - try a method with the same name
            try {
                prop = context.getClass().getMethod(statement);
                // Android calls a public method of a non-public class (e.g. a template's section); the JVM host needs this
                prop.setAccessible(true);
                log("RESOLVE: Method %s -v: %s -ctx:%s %s",
                        statement, prop.invoke(context), context,
                        context != null ? context.getClass().getName() : "null");
            } catch (NoSuchMethodException me) {
                // not here try again
            }

            // 2 - try to resolve as a bean getter
            if(prop == null){
                // The first letter is upper-cased to form the bean getter, so title becomes
                // getTitle.
                String getter = "get"+ statement.substring(0, 1).toUpperCase() + statement.substring(1);
                try {
                    prop = context.getClass().getMethod(getter);
                    prop.setAccessible(true);
                    log("RESOLVE: Getter(%s) %s -v: %s -ctx:%s %s",
                            statement, getter, prop.invoke(context), context,
                            context != null ? context.getClass().getName() : "null");
                } catch (NoSuchMethodException me) {
                    // not here try again
                }
            }
            
            if(prop != null){
                return prop.invoke(context);
            }

            // 3 - try to resolve via fields
            try {
                // The last resort is a public field of that name.
                Field f = context.getClass().getField(statement);
                log("RESOLVE: Field %s -v: %s -ctx:%s %s",
                        statement, f.get(context), context,
                        context != null ? context.getClass().getName() : "null");
                return f.get(context);
            } catch (NoSuchFieldException fe) {
                // exhausted prob/getter/method
                log("expression %s was not not found in object: %s\n", statement, context.getClass().getName());
            }

        } catch(Exception ex ){
            ex.printStackTrace();
        }
        // A name that matches nothing, or whose lookup throws, comes back as its own text, and
        // eval substitutes that bare name; only a real null value stops a path.
        return statement;
    }
    
    /**
     * Globals set through addGlobals replace the built-in names entirely: once the map exists, app
     * and config resolve only if they were added. Without the map, app in any case and config in
     * exact case map to App, and any other name gives null.
     */
    public Object global(String lookup){
        if(globals != null){
            return globals.get(lookup);
        }else if(lookup.equalsIgnoreCase("app")){
            return App.instance();
        } else if(lookup.equals("config")){
            return App.config();
        }
        return null;
    }
            
    public String toString(){
        return expression;
    }
    
    /**
     * The map is created on first use and is held by this instance only.
     */
    public void addGlobals(String key, Object value){
        if(globals== null){
            globals = new HashMap<>();
        }
        
        globals.put(key, value);
    }
    
    /**
     * Appends a newline to the format and prints only while DEBUG is true.
     */
    public void log(String str, Object... args){
        if(DEBUG){
            System.out.printf(str+"\n", args);
        }
    }
}
