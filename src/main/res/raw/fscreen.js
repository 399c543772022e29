javascript:(function () {
    /* first screen: the page's content is in place and one frame has been drawn */
    function shown() {
        window.requestAnimationFrame(function () { prompt('123'); });
    }
    if (document.readyState === 'loading') {
        document.addEventListener('DOMContentLoaded', shown);
    } else {
        shown();
    }
})();
