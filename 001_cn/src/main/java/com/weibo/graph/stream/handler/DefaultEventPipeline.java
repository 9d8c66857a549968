/*
 * Keeps an ordered chain of named handlers for one event type as a doubly linked list between a
 * fixed head and tail node, with a name index alongside. Each add, remove and replace changes the
 * links and the index together under the pipeline's own monitor and tells the affected handler
 * through handlerAdded or handlerRemoved, wrapping any failure in EventPipelineException. Reads
 * such as names(), toMap() and context(handler) walk the volatile links without locking. Events
 * enter through the contexts, which walk the same links forward to inbound handlers and end at the
 * tail.
 */
package com.weibo.graph.stream.handler;

import cn.galvevio.api.data.logging.InternalLogger;
import cn.galvevio.api.data.logging.InternalLoggerFactory;

import com.google.common.base.Preconditions;
import com.weibo.graph.stream.events.EventPipelineException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

final class DefaultEventPipeline implements EventPipeline{

    /**
     * Shared with DefaultEventHandlerContext, which logs through it when an exceptionCaught
     * callback fails.
     */
    static final InternalLogger LOG = InternalLoggerFactory.getInstance(DefaultEventPipeline.class);

    /**
     * One name cache per available processor, picked by thread id, so threads usually lock
     * different caches; WeakHashMap keys do not keep handler classes from being unloaded.
     */
    @SuppressWarnings("unchecked")
    private static final WeakHashMap<Class<?>, String>[] nameCaches =
            new WeakHashMap[Runtime.getRuntime().availableProcessors()];

    final Type event;
    /**
     * Sentinels: user handlers always sit between head and tail, and neither sentinel is put into
     * name2ctx.
     */
    final DefaultEventHandlerContext head;
    final DefaultEventHandlerContext tail;

    /**
     * Name index for the user nodes; read and written only under the pipeline's monitor and kept
     * in step with the links by each add, remove and replace.
     */
    private final Map<String, DefaultEventHandlerContext> name2ctx =
            new HashMap<String, DefaultEventHandlerContext>(4);

    static {
        for (int i = 0; i < nameCaches.length; i ++) {
            nameCaches[i] = new WeakHashMap<Class<?>, String>();
        }
    }

    // Builds "SimpleClassName#N", picking the first N not yet used in this pipeline.
    private String generateName(EventHandler handler){
        // For example, thread id 13 with 8 processors uses cache 5.
        WeakHashMap<Class<?>, String> cache = nameCaches[(int) (Thread.currentThread().getId()
                % nameCaches.length)];
        Class<?> handlerType = handler.getClass();
        String name;

        synchronized(cache){
            name = cache.get(handlerType);
            if (name == null){
                // The base name drops the package and its dot: a class Foo in any package gives
                // Foo#0, and a nested class keeps its outer name, as in
                // DefaultEventPipeline$TailHandler#0.
                Package pack = handlerType.getPackage();
                if (pack != null){
                    name = handlerType.getName().substring(pack.getName().length() + 1);
                }else{
                    name = handlerType.getName();
                }

                name += "#0";
                cache.put(handlerType, name);
            }
        }

        synchronized(this){
            if(name2ctx.containsKey(name)){
                // Cutting one character strips the 0 but keeps the '#', so with Foo#0 and Foo#1
                // taken the loop settles on Foo#2.
                String baseName = name.substring(0, name.length() - 1);
                for(int i=1;; i++){
                    String newName = baseName + i;
                    if (!name2ctx.containsKey(newName)){
                        name = newName;
                        break;
                    }
                }
            }
        }
        return name;
    }

    /**
     * Starts with the two sentinels linked to each other; neither goes into name2ctx, so they
     * cannot be found by name and user names never clash with theirs.
     */
    public DefaultEventPipeline(Type event) {
        this.event = Preconditions.checkNotNull(event, "event must not be null");

        TailHandler tailHandler = new TailHandler();
        tail = new DefaultEventHandlerContext(this, generateName(tailHandler), tailHandler);

        HeadHandler headHandler = new HeadHandler();
        head = new DefaultEventHandlerContext(this, generateName(headHandler), headHandler);

        head.next = tail;
        tail.prev = head;
    }

    @Override
    public Type event() {
        return event;
    }

    @Override
    public List<String> names() {
        List<String> names = new ArrayList<String>();
        // Walks from the node after head up to tail, so sentinels are left out and order follows
        // the chain.
        for(DefaultEventHandlerContext context = head.next; context != tail; context = context.next){
            names.add(context.name());
        }
        return names;
    }

    @Override
    public Map<String, EventHandler> toMap() {
        // LinkedHashMap keeps chain order; the map is a new copy, so changing it leaves the
        // pipeline alone.
        Map<String, EventHandler> map = new LinkedHashMap<String, EventHandler>();
        for(DefaultEventHandlerContext ctx = head.next; ctx != tail; ctx = ctx.next){
            map.put(ctx.name(), ctx.handler());
        }
        return map;
    }

    @Override
    public EventHandler get(String name) {
        EventHandlerContext ctx = context(name);
        if(ctx == null){
            return null;
        }else{
            return ctx.handler();
        }
    }

    @Override
    public EventHandler first() {
        EventHandlerContext ctx = firstContext();
        if (ctx == null){
            return null;
        }else{
            return ctx.handler();
        }
    }

    @Override
    public EventHandler last() {
        EventHandlerContext ctx = tail.prev;
        // In an empty pipeline tail.prev is head, which gives null.
        return ctx == head ? null : ctx.handler();
    }

    @Override
    public EventHandlerContext context(String name) {
        // Throws NullPointerException for a null name; the lock gives a consistent read of
        // name2ctx.
        Preconditions.checkNotNull(name, "name must not be null");

        synchronized(this){
            return name2ctx.get(name);
        }
    }

    @Override
    public EventHandlerContext context(EventHandler handler) {
        Preconditions.checkNotNull(handler, "handler must not be null");

        // Compares by identity, not equals, walking until next is null so the tail is checked too;
        // returns the first match or null.
        DefaultEventHandlerContext ctx = head.next;
        for(;;){
            if(ctx == null){
                return null;
            }
            if(ctx.handler() == handler){
                return ctx;
            }
            ctx = ctx.next;
        }
    }

    @Override
    public EventHandlerContext firstContext() {
        DefaultEventHandlerContext first = head.next;
        return first != tail ? head.next : null;
    }

    @Override
    public EventHandlerContext lastContext() {
        final DefaultEventHandlerContext last = tail.prev;
        return last != head ? last : null;
    }

    /**
     * Throws IllegalArgumentException; callers hold the pipeline lock since it reads name2ctx.
     */
    private void checkDuplicateName(String name){
        Preconditions.checkArgument(!name2ctx.containsKey(name), "Duplicate handler name: %s", name);
    }

    /**
     * Only EventHandlerAdapter subclasses are tracked; other handlers may be added any number of
     * times. The added flag is set on first add and remove and replace do not clear it, so an
     * adapter without Stateless is refused a second time even after removal. Runs before any link
     * changes, so a refusal leaves the pipeline as it was.
     */
    private static void checkMultiplicity(EventHandlerContext ctx){
        EventHandler handler = ctx.handler();
        if(handler instanceof EventHandlerAdapter){
            EventHandlerAdapter adapter = (EventHandlerAdapter)handler;
            if(!adapter.isStateless() && adapter.added){
                throw new EventPipelineException(adapter.getClass().getName()
                        + " is not a @Stateless handler, so can't be added or removed multiple times");
            }
            adapter.added = true;
        }
    }

    // An exception of handlerAdded() or handlerRemoved() is the caller's: it is handed on as an EventPipelineException.
    private void callHandlerAdded(final EventHandlerContext ctx){
        // Called after the context is linked and indexed, so the handler is already reachable when
        // handlerAdded runs.
        try{
            ctx.handler().handlerAdded(ctx);
        }catch(Throwable t){
            throw new EventPipelineException(ctx.handler().getClass().getName() + ".handlerAdded() has thrown an exception", t);
        }
    }

    private void callHandlerRemoved(final EventHandlerContext ctx){
        try{
            ctx.handler().handlerRemoved(ctx);
        }catch(Throwable t){
            throw new EventPipelineException(ctx.handler().getClass().getName() + ".handlerRemoved() has thrown an exception", t);
        }
    }


    /**
     * Caller holds the pipeline lock and has already checked the name.
     */
    private void doAddFirst(final String name, DefaultEventHandlerContext newCtx){
        checkMultiplicity(newCtx);

        //add it to the front of link list
        DefaultEventHandlerContext nextCtx = head.next;
        // The new node's own links are set before head.next publishes it, so a lock-free walk that
        // reaches it can already follow newCtx.next.
        newCtx.next = nextCtx;
        newCtx.prev = head;
        head.next = newCtx;
        nextCtx.prev = newCtx;
        name2ctx.put(name, newCtx);

        callHandlerAdded(newCtx);
    }

    @Override
    public EventPipeline addFirst(String name, EventHandler handler) {
        DefaultEventHandlerContext newCtx;
        synchronized(this){
            checkDuplicateName(name);

            newCtx = new DefaultEventHandlerContext(this, name, handler);

            doAddFirst(name, newCtx);

        }
        return this;
    }

    private void doAddLast(final String name, DefaultEventHandlerContext newCtx){
        checkMultiplicity(newCtx);
        DefaultEventHandlerContext prevCtx = tail.prev;
        newCtx.prev = prevCtx;
        newCtx.next = tail;
        prevCtx.next = newCtx;
        tail.prev = newCtx;
        name2ctx.put(name, newCtx);

        callHandlerAdded(newCtx);
    }

    @Override
    public EventPipeline addLast(String name, EventHandler handler) {
        DefaultEventHandlerContext newCtx;
        synchronized(this){
            checkDuplicateName(name);
            newCtx = new DefaultEventHandlerContext(this, name, handler);
            doAddLast(name, newCtx);
        }

        return this;
    }

    private void doAddBefore(final String name, DefaultEventHandlerContext ctx,
            DefaultEventHandlerContext newCtx){
        checkMultiplicity(newCtx);
        newCtx.prev = ctx.prev;
        newCtx.next = ctx;
        // ctx.prev still names the old predecessor here; swapping these two lines would make
        // newCtx point to itself.
        ctx.prev.next = newCtx;
        ctx.prev = newCtx;
        name2ctx.put(name, newCtx);

        callHandlerAdded(newCtx);
    }

    @Override
    public EventPipeline addBefore(String baseName, String name, EventHandler handler) {
        DefaultEventHandlerContext newCtx;
        synchronized(this){
            DefaultEventHandlerContext ctx = getContextOrDie(baseName);
            checkDuplicateName(name);
            newCtx = new DefaultEventHandlerContext(this, name, handler);
            doAddBefore(name, ctx, newCtx);
        }
        return this;
    }

    private void doAddAfter(final String name, DefaultEventHandlerContext ctx,
            DefaultEventHandlerContext newCtx){
        checkDuplicateName(name);
        checkMultiplicity(newCtx);
        newCtx.prev = ctx;
        newCtx.next = ctx.next;
        // Must run while ctx.next still names the old successor.
        ctx.next.prev = newCtx;
        ctx.next = newCtx;
        name2ctx.put(name, newCtx);

        callHandlerAdded(newCtx);
    }

    @Override
    public EventPipeline addAfter(String baseName, String name, EventHandler handler) {
        DefaultEventHandlerContext newCtx;
        synchronized(this){
            DefaultEventHandlerContext ctx = getContextOrDie(baseName);
            checkDuplicateName(name);
            newCtx = new DefaultEventHandlerContext(this, name, handler);
            doAddAfter(name, ctx, newCtx);
        }
        return this;
    }

    /**
     * Rejects the head or tail with IllegalStateException. Links and index change under the lock,
     * but handlerRemoved runs after it is released; if handlerRemoved throws, the node is already
     * unlinked and the EventPipelineException reaches the caller.
     */
    private DefaultEventHandlerContext remove(final DefaultEventHandlerContext ctx){
        Preconditions.checkState(ctx != head && ctx != tail);

        synchronized(this){
            DefaultEventHandlerContext prev = ctx.prev;
            DefaultEventHandlerContext next = ctx.next;
            prev.next = next;
            next.prev = prev;
            name2ctx.remove(ctx.name());
            ctx.setRemoved();
        }
        callHandlerRemoved(ctx);
        return ctx;
    }

    @Override
    public EventHandler remove(String name) {
        DefaultEventHandlerContext ctx = getContextOrDie(name);
        return remove(ctx).handler();
    }

    @Override
    public EventPipeline remove(EventHandler handler) {
        DefaultEventHandlerContext ctx = getContextOrDie(handler);
        remove(ctx);
        return this;
    }

    @Override
    public EventHandler removeFirst() {
        // An empty pipeline has head linked straight to tail.
        if(head.next == tail){
            throw new NoSuchElementException();
        }
        return remove(head.next).handler();
    }

    @Override
    public EventHandler removeLast() {
        if(head.next == tail){
            throw new NoSuchElementException();
        }
        return remove(tail.prev).handler();
    }

    /**
     * Rejects sentinels with IllegalStateException. The duplicate check is skipped when the name
     * stays the same, so replace("a", "a", h) is allowed. Both callbacks run outside the lock,
     * handlerAdded for the new handler before handlerRemoved for the old, and the old handler is
     * returned.
     */
    private EventHandler replace(final DefaultEventHandlerContext ctx, final String newName, final EventHandler newHandler){

        Preconditions.checkState(ctx != head && ctx != tail);

        DefaultEventHandlerContext newCtx;
        synchronized(this){
            if(!ctx.name().equals(newName)){
                checkDuplicateName(newName);
            }
            newCtx = new DefaultEventHandlerContext(this, newName, newHandler);
            checkMultiplicity(newCtx);
            DefaultEventHandlerContext prev = ctx.prev;
            DefaultEventHandlerContext next = ctx.next;
            newCtx.prev = prev;
            newCtx.next = next;
            prev.next = newCtx;
            next.prev = newCtx;
            // Remove before put: when newName equals the old name the put must come last, or the
            // new entry would be deleted.
            name2ctx.remove(ctx.name());
            name2ctx.put(newName, newCtx);
            ctx.setRemoved();
        }
        callHandlerAdded(newCtx);
        callHandlerRemoved(ctx);
        return ctx.handler();
    }

    @Override
    public EventPipeline replace(EventHandler oldHandler, String newName, EventHandler newHandler) {
        DefaultEventHandlerContext ctx = getContextOrDie(oldHandler);
        replace(ctx, newName, newHandler);

        return this;
    }

    @Override
    public EventHandler replace(String oldName, String newName, EventHandler newHandler) {
        DefaultEventHandlerContext ctx = getContextOrDie(oldName);
        return replace(ctx, newName, newHandler);
    }

    @Override
    public Iterator<Map.Entry<String, EventHandler>> iterator() {
        // Iterates a fresh snapshot from toMap(), so later pipeline changes do not show and
        // iterator removal does not touch the pipeline.
        return toMap().entrySet().iterator();
    }

    private DefaultEventHandlerContext getContextOrDie(String name){
        DefaultEventHandlerContext ctx = (DefaultEventHandlerContext) context(name);
        if(ctx == null){
            throw new NoSuchElementException(name);
        }else{
            return ctx;
        }
    }

    private DefaultEventHandlerContext getContextOrDie(EventHandler handler){
        DefaultEventHandlerContext ctx = (DefaultEventHandlerContext) context(handler);
        if(ctx == null){
            throw new NoSuchElementException(handler.getClass().getName());
        }else{
            return ctx;
        }
    }

    @Override
    public String toString() {
        // Gives for example DefaultEventPipeline{(a = p.A), (b = p.B)}, or DefaultEventPipeline{}
        // when empty.
        StringBuilder buf = new StringBuilder().append(getClass().getSimpleName()).append('{');
        DefaultEventHandlerContext ctx = head.next;
        for(;;){
            if(ctx == tail){
                break;
            }

            buf.append('(')
                    .append(ctx.name())
                    .append(" = ")
                    .append(ctx.handler().getClass().getName())
                    .append(')');

            ctx = ctx.next;
            if(ctx == tail){
                break;
            }

            buf.append(", ");
        }
        buf.append('}');
        return buf.toString();
    }

    /**
     * Ends the inbound chain: its event callbacks do nothing, so events reaching it stop here, and
     * a cause passed to its exceptionCaught is logged as a warning.
     */
    static final class TailHandler implements EventInboundHandler{
        @Override
        public void eventRegistered(EventHandlerContext ctx) throws Exception {

        }

        @Override
        public void eventUnregistered(EventHandlerContext ctx) throws Exception {

        }

        @Override
        public void eventActive(EventHandlerContext ctx) throws Exception {

        }

        @Override
        public void eventInactive(EventHandlerContext ctx) throws Exception {

        }

        @Override
        public void eventTriggered(EventHandlerContext ctx, Object event) throws Exception {

        }

        @Override
        public void handlerAdded(EventHandlerContext ctx) throws Exception {

        }

        @Override
        public void handlerRemoved(EventHandlerContext ctx) throws Exception {

        }

        @Override
        public void exceptionCaught(EventHandlerContext ctx, Throwable cause) throws Exception {
            LOG.warn("An exceptionCaught() event was fired, and it reached at the tail of the pipeline. "
              + "It usually means the last handler in the pipeline did not handle the exception", cause);
        }
    }


    /**
     * Not inbound, so fire methods never deliver events to it; its exceptionCaught passes the
     * cause on to the node after the head.
     */
    static final class HeadHandler implements EventOutboundHandler{

        @Override
        public void handlerAdded(EventHandlerContext ctx) throws Exception {

        }

        @Override
        public void handlerRemoved(EventHandlerContext ctx) throws Exception {

        }

        @Override
        public void exceptionCaught(EventHandlerContext ctx, Throwable cause) throws Exception {
            ctx.fireExceptionCaught(cause);
        }
    }
}
