function setRelated(items) {
    var el = document.getElementById('related');
    if (!el || !items || !items.length) return;
    var html = '<h3>Related</h3>';
    for (var i = 0; i < items.length; i++) {
        html += '<a href="#" onclick="App.openArticle(\'' + items[i].articleId + '\'); return false;">' + items[i].title + '</a>';
    }
    el.innerHTML = html;
}
function setFeaturedAd(ad) {
    var el = document.getElementById('featuredAd');
    if (el && ad) { var a = document.createElement('a'); a.href = ad.url; a.textContent = ad.text; el.innerHTML = ''; el.appendChild(a); }
}
