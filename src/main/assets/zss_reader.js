// The book reader's article page (fragment.WebViewFragment, templates android.html and
// android_dark.html): the article's HTML goes in through ZSSEditor.addContent; the page tells the
// app through the bridge object nativeCallbackHandler (utils.JsReceiver) that it is loaded, that an
// image was tapped, and the list of its images ("url~url~").
var ZSSEditor = {
    images: function () {
        return document.querySelectorAll('#content img');
    },
    addContent: function (html) {
        document.getElementById('content').innerHTML = html;
    },
    addClick: function () {
        var images = ZSSEditor.images();
        for (var i = 0; i < images.length; i++) {
            images[i].onclick = function () {
                nativeCallbackHandler.executeCallback('callback-image-click', this.src);
            };
        }
    },
    resizeImage: function () {
        var images = ZSSEditor.images();
        for (var i = 0; i < images.length; i++) {
            images[i].style.maxWidth = '100%';
            images[i].style.height = 'auto';
        }
    },
    allImages: function () {
        var images = ZSSEditor.images(), list = '';
        for (var i = 0; i < images.length; i++) {
            list += images[i].src + '~';
        }
        nativeCallbackHandler.executeCallback('callback_all_image', list);
    }
};
document.addEventListener('DOMContentLoaded', function () {
    nativeCallbackHandler.executeCallback('callback-dom-loaded', '');
});
