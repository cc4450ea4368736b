// The article template's script: the reader fills it with compileArticle(article) and the page
// reports to the app through window.garlalor (util.JsBridge).
var current;

function byId(id) { return document.getElementById(id); }

// The page's parts, made once: the article, and in the reader (data-reader) the magazines
// holding it, its praise and the way to the articles before and after it.
function build() {
    if (byId('content')) { return; }
    var parts = '<img id="header-image" class="header-image" style="display:none">'
        + '<div id="title" class="title"></div><div id="name" class="name"></div>'
        + '<div id="time" class="time"></div><div id="content" class="content"></div>';
    if (document.body.getAttribute('data-reader')) {
        parts += '<div id="mooks" class="row" style="display:none"></div><div id="star" class="star"></div>'
            + '<div class="nav row"><a id="last">上一篇</a><a id="next">下一篇</a></div>';
    }
    document.body.innerHTML = parts;
}

function text(value) { return value == null ? '' : String(value); }

function compileArticle(article) {
    build();
    current = article;
    var header = byId('header-image');
    if (header) {
        header.style.display = article.image ? 'block' : 'none';
        if (article.image) { header.src = article.image; }
    }
    byId('title').textContent = text(article.title);
    byId('name').textContent = article.author ? text(article.author.nickname) : '';
    var date = new Date(parseInt(article.createdAt, 10) * 1000);
    byId('time').textContent = isNaN(date.getTime()) ? '' : date.toISOString().substring(0, 10);
    var content = byId('content');
    content.innerHTML = article.articleHtml;
    var inlineTitle = content.querySelector('.title');
    if (inlineTitle) { inlineTitle.parentNode.removeChild(inlineTitle); }
    var mooks = byId('mooks');
    if (mooks) {
        mooks.style.display = article.mooks && article.mooks.length ? 'block' : 'none';
        mooks.textContent = article.mooks ? '收录于' + article.mooks.length + '本杂志' : '';
    }
    if (window.garlalor) { garlalor.pageReady(); }
}

function articleImages() {
    var images = byId('content').getElementsByTagName('img');
    var srcs = [];
    for (var i = 0; i < images.length; i++) {
        srcs.push(images[i].getAttribute('src'));
        images[i].onclick = function (event) {
            event.stopPropagation();
            garlalor.imageClick(this.getAttribute('src'));
        };
    }
    if (window.garlalor) { garlalor.imageUrls(JSON.stringify(srcs)); }
}

function updateStarButton(stared, count) {
    var star = byId('star');
    if (star) {
        star.textContent = (stared == 1 ? '♥ ' : '♡ ') + count;
    }
}

// plain paragraphs: no indent (the style 1 articles)
function bans() { document.body.className += ' bans'; }

// a poem keeps the reader's font size out
function removeFontSize() { document.body.className += ' no-font-size'; }

function setTheme(theme) {
    document.body.className = document.body.className.replace(/\b(dark|light)\b/, theme);
}

function dark() { setTheme('dark'); }

function light() { setTheme('light'); }

document.addEventListener('selectionchange', function () {
    if (window.garlalor) { garlalor.select(String(window.getSelection())); }
});

window.onload = function () {
    build();
    document.body.onclick = function () { if (window.garlalor) { garlalor.tap(); } };
    var mooks = byId('mooks');
    if (mooks) { mooks.onclick = function (event) { event.stopPropagation(); garlalor.openMagazine(); }; }
    var last = byId('last');
    if (last) { last.onclick = function (event) { event.stopPropagation(); garlalor.previousArticle(); }; }
    var next = byId('next');
    if (next) { next.onclick = function (event) { event.stopPropagation(); garlalor.nextArticle(); }; }
    if (window.garlalor) { garlalor.renderReady(); }
};
