// Calls into the app: ArticleTemplateWebClient answers /app/api/... itself.
function appApi(path, callback) {
    var xhr = new XMLHttpRequest();
    if (callback) {
        path += (path.indexOf('?') < 0 ? '?' : '&') + 'callback=' + callback;
    }
    xhr.open('GET', path, true);
    xhr.send();
}
function openArticle(id) { appApi('/app/api/open/article?id=' + encodeURIComponent(id)); }
function openGallery(id) { appApi('/app/api/open/gallery?id=' + encodeURIComponent(id)); }
function openComments(id) { appApi('/app/api/open/comments?id=' + encodeURIComponent(id)); }
function openKeyword(keyword, group) {
    appApi('/app/api/open/keyword?keyword=' + encodeURIComponent(keyword) + '&group=' + encodeURIComponent(group));
}
function loadRelated(id) { appApi('/app/api/related?articleId=' + encodeURIComponent(id), 'setRelated'); }
function setRelated(items) {
    var el = document.getElementById('related');
    if (!el || !items || !items.length) return;
    var html = '<h3>Related</h3>';
    for (var i = 0; i < items.length; i++) {
        html += '<a href="#" onclick="openArticle(\'' + items[i].articleId + '\'); return false;">'
            + items[i].title + '</a>';
    }
    el.innerHTML = html;
}
function vote(articleId, optionId) {
    appApi('/app/api/vote?articleId=' + encodeURIComponent(articleId) + '&optionId=' + encodeURIComponent(optionId), 'showVotes');
}
function showVotes(result) {
    var el = document.getElementById('poll');
    if (!el || !result || !result.Items) return;
    var html = '';
    for (var i = 0; i < result.Items.length; i++) {
        var item = result.Items[i];
        html += '<p>' + item.Title + ': ' + item.VoteCount + ' (' + item.VotePercentage + '%)</p>';
    }
    el.innerHTML = html + '<p>' + result.TotalVoteCount + ' votes</p>';
}
