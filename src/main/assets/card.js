// The Find cards' template script: the screen fills it with dd(card); the buttons go to the app
// through window.garlalor (util.JsBridge).
function byId(id) { return document.getElementById(id); }

// The page's parts, made once; the card's kind (data-label) heads it.
function build() {
    if (byId('title')) { return; }
    document.body.innerHTML = '<div id="label" class="name"></div><div id="title" class="title"></div>'
        + '<div id="desc"></div><div class="name"><span id="author"></span> <a id="follow" style="display:none"></a></div>'
        + '<div id="articles"></div><a id="star" class="star row"></a>';
    byId('label').textContent = document.body.getAttribute('data-label');
}

function dd(card) {
    build();
    if (!card) { return; }
    byId('title').textContent = card.title || '';
    byId('desc').textContent = card.desc || '';
    byId('author').textContent = card.user ? card.user.nickname : '';
    byId('star').textContent = card.stared == 1 ? '已收藏' : '收藏';
    var list = byId('articles');
    list.innerHTML = '';
    (card.articles || []).forEach(function (article) {
        var row = document.createElement('a');
        row.className = 'row';
        row.href = article.link;
        row.textContent = article.title;
        list.appendChild(row);
    });
}

// the follow button: state 1 when the user follows the card's author
function guanzhu(state) {
    build();
    byId('follow').style.display = 'inline';
    byId('follow').textContent = state == 1 ? '已关注' : '关注';
}

// the user's own card: no follow button
function hide() { build(); byId('follow').style.display = 'none'; }

window.onload = function () {
    build();
    byId('star').onclick = function () {
        byId('star').textContent = byId('star').textContent == '收藏' ? '已收藏' : '收藏';
        garlalor.star();
    };
    byId('follow').onclick = function () { garlalor.follow(); };
    if (window.garlalor) { garlalor.renderReady(); }
};
