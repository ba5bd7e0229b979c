// Injected when a page starts loading: marks events whose default action a page handler
// prevents, so the event bridge can tell the viewer that the page used the touch.
(function () {
    if (window._adobedps_early) return;
    window._adobedps_early = true;
    var preventDefault = Event.prototype.preventDefault;
    Event.prototype.preventDefault = function () {
        this._adobedpsConsumed = true;
        return preventDefault.apply(this, arguments);
    };
})();
