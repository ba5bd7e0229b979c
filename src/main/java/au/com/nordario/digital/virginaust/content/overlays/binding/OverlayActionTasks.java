/*
 * Turns folio overlay actions into Runnables that carry them out. createTaskForAction chooses a
 * task by the action's runtime type, and group actions build their children recursively with
 * forGroup set, so each child simple action waits on a BlockingDelegate until its target reports
 * done or cancel. Sequence groups run their children in order on the calling thread; parallel
 * groups hand each child to the injected BackgroundExecutor and wait until the whole pass has
 * finished. Cancellation travels upward as a CancellationException and is caught by the innermost
 * group, which ends that group's loop. Open-link tasks resolve scheme-less paths against the
 * current folio's HTMLResources folder and do their work on the UI thread.
 */
package au.com.nordario.digital.virginaust.content.overlays.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.analytics.TrackerService;
import au.com.nordario.digital.virginaust.analytics.UrlDestination;
import au.com.nordario.digital.virginaust.content.overlays.IOverlayView;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.BaseOverlayAction;
import au.com.nordario.digital.virginaust.foliomodel.OnEventOverlayBinding;
import au.com.nordario.digital.virginaust.foliomodel.OpenLinkAction;
import au.com.nordario.digital.virginaust.foliomodel.OverlayAction;
import au.com.nordario.digital.virginaust.foliomodel.OverlayActionGroup;
import au.com.nordario.digital.virginaust.foliomodel.SleepOverlayAction;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;
import au.com.nordario.digital.virginaust.folioview.controller.NavigationController;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.UriUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * This static class provides methods for creating {@link java.lang.Runnable} instances that
 * "run" {@link au.com.nordario.digital.virginaust.foliomodel.BaseOverlayAction} instances.
 * Create methods are not necessarily public and may return null if the actions are not supported.
 */
public class OverlayActionTasks
{
    /**
     * Creates a {@link java.lang.Runnable} for running actions.
     * Group actions (sequence and parallel), sleep, open link and simple overlay actions
     * are supported, everything else will return null.
     * @param action            Action to "run"
     * @param view              View that "sent" this action
     * @param overlayId         Id of the overlay
     * @param type              Event type for triggering this action
     * @param service           Overlay binding action service
     *
     * @return Runnable instance or null if this action is not supported
     */
    public static Runnable createTaskForAction(BaseOverlayAction action,
                                               IOverlayView view,
                                               String overlayId,
                                               OnEventOverlayBinding.Type type,
                                               OverlayBindingActionService service)
    {
        // Passes forGroup false, so a top-level simple action gets a non-blocking delegate and run
        // returns as soon as the action has been handed to its target.
        return internalCreateTaskForAction(action, view, overlayId, type, service, false);
    }

    /**
     * Internal implementation of actions creation includes forGroup flag that is set when
     * an action is created for the action group container
     *
     * @param action            Action
     * @param view              View that sent this action
     * @param overlayId         OverlayId
     * @param type              Event type
     * @param service           Overlay bindings service
     * @param forGroup          Flag indicating this action is created for the group container
     * @return                  {@link java.lang.Runnable} instance or null
     */
    private static Runnable internalCreateTaskForAction(BaseOverlayAction action,
                                                        IOverlayView view,
                                                        String overlayId,
                                                        OnEventOverlayBinding.Type type,
                                                        OverlayBindingActionService service,
                                                        boolean forGroup)
    {
        Runnable runnable;

        if(action instanceof OverlayActionGroup)
        {
            OverlayActionGroup group = (OverlayActionGroup) action;
            if(group.type == OverlayActionGroup.Type.PARALLEL)
            {
                // A parallel group with exactly one child returns that child's task directly and
                // keeps the caller's forGroup flag, so no executor or latch is involved.
                if(group.actions != null && group.actions.size() == 1)
                {
                    return internalCreateTaskForAction(group.actions.get(0), view, overlayId, type, service, forGroup);
                }

                runnable = new ParallelActionTask(group, view, overlayId, type, service);
            }
            else if(group.type == OverlayActionGroup.Type.SEQUENCE)
            {
                runnable = new SequenceActionTask(group, view, overlayId, type, service);
            }
            else
            {
                // Group types other than PARALLEL and SEQUENCE yield null, which is logged below.
                runnable = null;
            }
        }
        else if(action instanceof SleepOverlayAction)
        {
            SleepOverlayAction sleepAction = (SleepOverlayAction) action;
            // A loopCount of zero or below counts as one pass. For example, timeInMs 500 with
            // loopCount 3 becomes a single 1500 ms sleep, and with loopCount 0 it stays 500 ms.
            int repeatCount = sleepAction.loopCount > 0 ? sleepAction.loopCount : 1;
            runnable = new SleepActionTask(sleepAction.timeInMs * repeatCount);
        }
        else if(action instanceof OpenLinkAction)
        {
            // Only the action and overlay id are used, so an open-link child never holds up its
            // group on a delegate.
            runnable = new OpenLinkActionTask((OpenLinkAction) action, overlayId);
        }
        else if(action instanceof OverlayAction)
        {
            // Tested after the group, sleep and open-link cases, so an action that passes one of
            // those earlier instanceof checks is handled there first.
            runnable = new SimpleActionTask((OverlayAction) action, view, type, service, forGroup);
        }
        else
        {
            runnable = null;
        }

        if(runnable == null)
        {
            // A null action reaches this point because instanceof is false for null, and it is
            // logged as "null".
            DpsLog.d(DpsLogCategory.OVERLAYS, "Asked to create unsupported action %s", action != null ? action.getClass().getName() : "null");
        }

        return runnable;
    }

    /**
     * Internal task delegate for the sequence and parallel action groups
     * defines a method for blocking the thread until all actions are done
     */
    private interface ActionTaskDelegate extends IOverlayActionTarget.ExecutionDelegate
    {
        /**
         * Blocks the thread until the action task is done
         */
        void await();

        /**
         * @return Whether the execution has been canceled before the task was done
         */
        boolean isCanceled();
    }

    /**
     * Delegate that does not block
     */
    private static final class NonBlockingDelegate implements ActionTaskDelegate
    {
        /**
         * Used for top-level simple actions: await returns at once and isCanceled is always false,
         * so done or cancel from the target has no effect on the caller.
         */
        public void done() { }

        public void await() { }

        public void cancel() { }

        public boolean isCanceled() { return false; }
    }

    /**
     * Delegate that does block the thread
     */
    private static final class BlockingDelegate implements ActionTaskDelegate
    {
        /**
         * A latch of one is released by whichever of done or cancel comes first; later countDown
         * calls on a latch already at zero do nothing.
         */
        private final CountDownLatch    _flag = new CountDownLatch(1);
        private volatile boolean        _canceled = false;

        public void done()
        {
            _flag.countDown();
        }

        public void await()
        {
            try
            {
                _flag.await();
            }
            catch(InterruptedException e)
            {
                // An interrupt while waiting becomes a CancellationException, so it unwinds
                // through group tasks in the same way as a canceled action.
                throw new CancellationException();
            }
        }

        public void cancel()
        {
            synchronized (this)
            {
                // The flag is set before the latch is released, so a thread woken in await already
                // sees isCanceled return true.
                _canceled = true;
                _flag.countDown();
            }
        }

        public synchronized boolean isCanceled()
        {
            return _canceled;
        }
    }

    /**
     * Represents a simple action that can be executed
     * on a view that implements
     * {@link au.com.nordario.digital.virginaust.content.overlays.binding.IOverlayActionTarget}
     */
    private static class SimpleActionTask implements Runnable
    {
        private final OverlayAction                         _action;
        private final IOverlayView                          _sender;
        private final OverlayBindingActionService           _bindingService;
        private final boolean                               _forGroup;
        private final OnEventOverlayBinding.Type            _event;

        /**
         * @param forGroup Whether this action is created for the group container
         */
        SimpleActionTask(OverlayAction  action,
                         IOverlayView view,
                         OnEventOverlayBinding.Type type,
                         OverlayBindingActionService service,
                         boolean forGroup)
        {
            _bindingService = service;
            _action = action;
            _sender = view;
            _forGroup = forGroup;
            _event = type;
        }

        public void run()
        {
            // The target is looked up again on every run, so each pass of a looping group uses
            // whatever view the service returns at that moment.
            IOverlayActionTarget target = resolveTarget();
            // If no target is found, no delegate is created and run returns at once, so an
            // enclosing group moves straight on to its next child.
            if(target != null)
            {
                invokeActionOnTarget(target);
            }
        }

        private void invokeActionOnTarget(IOverlayActionTarget target)
        {
            ActionTaskDelegate  delegate;

            // Group children block so the group waits until the target signals done or cancel
            // before it starts the next child; if the target calls neither, await waits
            // indefinitely.
            if(_forGroup)
            {
                delegate = new BlockingDelegate();
            }
            else
            {
                delegate = new NonBlockingDelegate();
            }

            target.executeAction(_action, delegate, _event);
            delegate.await();

            // If an action has been canceled, we also must cancel the thread as quick as possible
            // So we throw an exception here, this skips all the further animations that may be set to happen in
            // action group and sequence tasks
            if(delegate.isCanceled())
            {
                // Because the exception is unchecked, it leaves run and is caught by the enclosing
                // group, which skips the rest of its children and loops.
                throw new CancellationException();
            }
        }

        private IOverlayActionTarget resolveTarget()
        {
            // When both an article and a target id are present, only the looked-up view is used;
            // if that view is missing or is not an action target, the result is null and the
            // sender is not used in its place. The sender acts on itself only when the article or
            // the target id is null.
            if(_sender.getArticle() != null && _action.target != null)
            {
                View targetView = _bindingService.getOverlayById(_sender.getArticle(), _action.target);
                if(targetView instanceof IOverlayActionTarget)
                {
                    return (IOverlayActionTarget) targetView;
                }
            }
            else if(_sender instanceof IOverlayActionTarget)
            {
                return (IOverlayActionTarget) _sender;
            }

            // Not found
            return null;
        }
    }

    /**
     * Represents a sleep action
     */
    private static class SleepActionTask implements Runnable
    {
        private int     _timeInMs;

        SleepActionTask(int timeInMs)
        {
            _timeInMs = timeInMs;
        }

        public void run()
        {
            try
            {
                // Blocks the thread that runs the task, which in a sequence delays every later
                // child by this amount.
                Thread.sleep(_timeInMs);
            }
            catch(InterruptedException e)
            {
                // An interrupt ends the sleep early and is reported as a cancellation to the
                // enclosing group.
                throw new CancellationException();
            }

        }
    }

    /**
     * Runnable for the sequence action group
     */
    private static class SequenceActionTask implements Runnable
    {
        /**
         * Built once in the constructor and reused on every loop pass; unsupported children are
         * left out, so the list may be shorter than the group's actions or empty.
         */
        private final List<Runnable>    _tasks = new ArrayList<Runnable>();
        private final OverlayActionGroup _group;

        SequenceActionTask(OverlayActionGroup group,
                           IOverlayView view,
                           String overlayId,
                           OnEventOverlayBinding.Type type,
                           OverlayBindingActionService service)
        {
            _group = group;
            for(BaseOverlayAction action : _group.actions)
            {
                // forGroup true makes each child simple action block until its target finishes,
                // which keeps the children in strict order.
                Runnable task = internalCreateTaskForAction(action, view, overlayId, type, service, true);
                if(task != null)
                {
                    _tasks.add(task);
                }
            }
        }

        public void run()
        {
            // An empty list skips looping entirely, which also keeps a negative loopCount from
            // spinning forever with nothing to run.
            if(!_tasks.isEmpty())
            {
                try
                {
                    // loop count < 0 - repeat forever
                    if(_group.loopCount < 0)
                    {
                        // Only an exception thrown by a child ends this loop; a
                        // CancellationException is caught below.
                        while(true)
                        {
                            runActions();
                        }
                    }
                    else
                    {
                        // loopCount 0 runs no pass; loopCount 2 runs every child in order twice.
                        int    n = _group.loopCount;      // copy loop count
                        while (n > 0)
                        {
                            runActions();
                            n--;
                        }
                    }
                }
                catch(CancellationException e)  { }
            }
            // Reached both after normal completion and after cancellation, since the catch absorbs
            // the exception, so an enclosing group continues with its next child.
            DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with sequence action %s", _group.toString());
        }

        private void runActions() throws CancellationException
        {
            // Run all tasks
            for(Runnable task : _tasks)
            {
                // A CancellationException from a child stops this pass part way, and the children
                // after it are skipped.
                task.run();
            }
        }
    }

    /**
     * Runnable for the parallel action group. Each task of the group
     * is handed to the background executor.
     */
    public static class ParallelActionTask implements Runnable
    {
        /**
         * Set by the application graph in the constructor, before any pass runs.
         */
        @Inject BackgroundExecutor                  _backgroundExecutor;
        
        private final List<Runnable>        _tasks = new ArrayList<Runnable>();
        private final OverlayActionGroup    _group;

        ParallelActionTask(OverlayActionGroup group,
                           IOverlayView view,
                           String overlayId,
                           OnEventOverlayBinding.Type type,
                           OverlayBindingActionService service)
        {
            // Injection comes first so _backgroundExecutor is set before run can queue any work.
            MainApplication.getApplication().getApplicationGraph().inject(this);
            _group = group;

            for(BaseOverlayAction action : _group.actions)
            {
                // forGroup true makes each child block its own executor thread until its target
                // finishes, so pending only reaches zero when every child has really completed.
                Runnable task = internalCreateTaskForAction(action, view, overlayId, type, service, true);
                if(task != null)
                {
                    _tasks.add(task);
                }
            }
        }

        public void run()
        {
            // As in the sequence task, an empty list skips looping, so a negative loopCount cannot
            // spin with nothing to run.
            if(!_tasks.isEmpty())
            {
                try
                {
                    // loop count < 0 - repeat forever
                    if(_group.loopCount < 0)
                    {
                        while(true)
                        {
                            runActions();
                        }
                    }
                    else
                    {
                        // loopCount 0 runs no pass; loopCount 3 runs three passes, each waiting
                        // for all children before the next one starts.
                        int    n = _group.loopCount;      // copy loop count
                        while (n > 0)
                        {
                            runActions();
                            n--;
                        }
                    }
                }
                catch(CancellationException e)  { }
            }
            DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with parallel action %s", _group.toString());
        }

        private void runActions() throws CancellationException
        {
            // Run all tasks
            final CountDownLatch pending = new CountDownLatch(_tasks.size());
            // Shared by all children of one pass and created fresh for every pass, so a
            // cancellation in one pass does not carry over into a later group run.
            final AtomicBoolean canceled = new AtomicBoolean(false);
            for(final Runnable task : _tasks)
            {
                // Tasks are queued together and run side by side, and the pass waits until all of
                // them are done, so the next pass starts after the previous one. Each child
                // blocks its own executor thread on its BlockingDelegate. A CancellationException
                // from a child is raised here once the pass has ended.
                _backgroundExecutor.execute(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            task.run();
                        }
                        catch(CancellationException e)
                        {
                            // The cancellation is recorded instead of rethrown, so it does not
                            // escape on the executor thread and the other children keep running.
                            canceled.set(true);
                        }
                        finally
                        {
                            // Counting down in finally means the count reaches zero even when a
                            // child throws, so the wait below cannot hang on a failed child.
                            pending.countDown();
                        }
                    }
                });
            }
            try
            {
                // An interrupt of this waiting thread becomes a cancellation, while the children
                // already queued keep running.
                pending.await();
            }
            catch(InterruptedException e)
            {
                throw new CancellationException();
            }
            if(canceled.get())
            {
                // For example, with loopCount 3, a cancellation during the first pass means the
                // second and third passes never start.
                throw new CancellationException();
            }
        }
    }

    /**
     * Open overlay binding action
     */
    public static class OpenLinkActionTask implements Runnable
    {
        /**
         * These six fields are filled by the application graph in the constructor and used by both
         * the constructor and run.
         */
        @Inject FolioViewModel              _folioViewModel;
        @Inject NavigationController        _navigationController;
        @Inject TrackerService              _trackerService;
        @Inject ExternalIntentHandler       _externalIntentHandler;
        @Inject FileUtils                   _fileUtils;
        @Inject ThreadUtils                 _threadUtils;

        private final Uri                   _uri;
        private final boolean               _openInApp;
        private final boolean               _requestConfirmation;
        private final String                _overlayId;

        OpenLinkActionTask(OpenLinkAction action, String overlayId)
        {
            // Must come before the URI handling below, which needs _fileUtils and _folioViewModel.
            MainApplication.getApplication().getApplicationGraph().inject(this);
            if(action.uri != null && action.uri.getScheme() == null)
            {
                File htmlResourcesFolder = _fileUtils.appendPathToFile(_folioViewModel.getCurrentFolio().getRoot(), "HTMLResources");

                _uri = Uri.parse(action.uri.getPath().replaceFirst("HTMLResources", "file://" + htmlResourcesFolder.getAbsolutePath()));
            }
            else
            {
                // URIs that already have a scheme, and a null URI, are kept as they are; a null
                // URI is reported when the task runs.
                _uri = action.uri;
            }

            _openInApp = action.openInApp;
            _requestConfirmation = action.requestConfirmation;
            _overlayId = overlayId;
        }

        public void run()
        {
            // All link handling, including the confirmation dialog, is posted to the UI thread;
            // run returns at once, so an enclosing group does not wait for the link to open.
            _threadUtils.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Scheme matching ignores case. Every non-null scheme records one overlay
                    // start, and navto and goto are handed to the navigation controller.
                    String  scheme = _uri != null ? _uri.getScheme() : null;
                    if(scheme == null)
                    {
                        DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot activate link because uri scheme is null.");
                    }
                    else if(scheme.equalsIgnoreCase("navto"))
                    {
                        _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
                        _navigationController.handleNavToUri(_uri);
                    }
                    else if(scheme.equalsIgnoreCase("goto"))
                    {
                        _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
                        _navigationController.handleGoToUri(_uri);
                    }
                    else
                    {
                        _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
                        // Something else
                        if(UriUtils.isHttpUri(_uri))
                        {
                            // HTTP links also record a URL click before any confirmation, so the
                            // click is counted even if the user then cancels the dialog.
                            _trackerService.trackURLClicks(_uri.toString(), UrlDestination.IN_DEVICE_BROWSER, _overlayId,
                                    OverlayType.HYPERLINK);
                        }
                        
                        // A confirmation is asked only for links that open outside the app and
                        // request it; without a current activity the link is not opened at all.
                        if(!_openInApp && _requestConfirmation)
                        {
                            Activity    currentActivity = MainApplication.getCurrentActivity();
                            if(currentActivity != null)
                            {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
                                alertDialogBuilder.setTitle(R.string.link_to_external_site_warning_title);
                                alertDialogBuilder.setMessage(R.string.link_to_external_site_warning_body);
                                alertDialogBuilder.setPositiveButton(R.string.alert_dialog_ok_label,
                                        new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                openUri();
                                            }
                                        });
                                // The cancel button has no listener, so dismissing the dialog
                                // leaves the link unopened.
                                alertDialogBuilder.setNegativeButton(R.string.alert_dialog_cancel_label, null);
                                alertDialogBuilder.create().show();
                            }
                            else
                            {
                                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show external link dialog because the currentActivity is null");
                            }
                        }
                        else
                        {
                            openUri();
                        }
                    }
                }
            });
        }

        private void openUri()
        {
            // Both the direct path and the confirmed path end here, using the stored URI and the
            // openInApp flag.
            _navigationController.handleUri(_uri, _openInApp);
        }
    }

}
