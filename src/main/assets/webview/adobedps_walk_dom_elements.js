// Walks the page's elements and marks touch moves on those that scroll by themselves as used by
// the page, so the reader leaves those gestures to them.
(function () {
    function scrolls(el) {
        var style = window.getComputedStyle(el);
        return /(auto|scroll)/.test(style.overflow + style.overflowX + style.overflowY)
            && (el.scrollHeight > el.clientHeight || el.scrollWidth > el.clientWidth);
    }
    function markConsumed(e) {
        e._adobedpsConsumed = true;
    }
    var elements = document.getElementsByTagName('*');
    for (var i = 0; i < elements.length; i++) {
        if (!elements[i]._adobedpsWalked && scrolls(elements[i])) {
            elements[i]._adobedpsWalked = true;
            elements[i].addEventListener('touchmove', markConsumed, false);
        }
    }
})();
